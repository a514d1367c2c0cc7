package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.Test;

/**
 * A whole game of one human and three computer seats (one of each level) to its winner, with the
 * 20-round time limit to keep it short. The human plays quickly: it never buys and passes in the
 * auctions, so the computers buy, bid, build, trade and pay on their own.
 */
public class ComputerGameTest
{
    /** Job 25 and issue 8. */
    @Test
    public void computersPlayAGameToItsWinner() throws Exception
    {
        GameJobsTest.newGame();
        GameJobsTest.seats(GameJobsTest.HUMAN, GameJobsTest.EASY, GameJobsTest.NORMAL, GameJobsTest.HARD);
        GameJobsTest.row(9);
        GameJobsTest.press(GameJobsTest.FIRE);
        GameJobsTest.value(6, 1);
        GameJobsTest.row(8);
        GameJobsTest.press(GameJobsTest.FIRE);
        GameJobsTest.start();
        TreeSet computerScreens = new TreeSet();
        boolean computerBid = false;
        long end = System.currentTimeMillis() + 240000;
        while(GameJobsTest.screen().screenId != 38 && System.currentTimeMillis() < end)
        {
            int id = GameJobsTest.screen().screenId;
            if(!Career.getCurrentPlayer().human)
                computerScreens.add(Integer.valueOf(id));
            if(id == 28 && Career.getHighestBidder() > 0)
                computerBid = true;
            GameJobsTest.step(false);
        }
        System.out.println("screens of computer turns " + computerScreens + ", a computer bid: " + computerBid + ", rounds " + Career.getRound());
        assertTrue(GameJobsTest.shows(GameJobsTest.screen().dialog, 69));
        assertTrue(Career.isGameOver());
        assertTrue("rolled and bought", computerScreens.contains(Integer.valueOf(15)) && computerScreens.contains(Integer.valueOf(19)));
        assertTrue("bid in an auction", computerBid);
        int owned = 0;
        for(int i = 0; i < 40; i++)
        {
            if(Career.getOwner(i) > 0)
                owned++;
        }
        assertTrue(owned > 10);
    }
}
