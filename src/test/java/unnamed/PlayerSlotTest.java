package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The computer seats' decisions, through the calls the turn, auction and trade screens make. */
public class PlayerSlotTest
{
    private static PlayerSlot computer(int seat, int level)
    {
        PlayerSlot p = Career.getPlayer(seat);
        p.setHuman(false);
        p.setDifficulty(level);
        return p;
    }

    @Test
    public void buysWhatItCanAffordAndValues()
    {
        CareerTest.start(2);
        PlayerSlot p = computer(0, 1);
        p.money = 400;
        assertEquals(1, CareerTest.resolveAt(39));
        assertEquals(12, p.getTurnResult());
        assertEquals(-1, Career.getOwner(39));
        CareerTest.give(0, new int[] {1});
        p.money = 80;
        CareerTest.resolveAt(3);
        assertEquals(11, p.getTurnResult());
        assertEquals(0, Career.getOwner(3));
        assertEquals(10, p.money);
    }

    @Test
    public void bidsWithinItsMeans()
    {
        CareerTest.start(2);
        PlayerSlot p = computer(1, 2);
        p.money = 300;
        Career.startAuction(39);
        while(p.aiState() != 15)
        {
            assertTrue(Career.getBidStatus(1) <= p.money);
            Career.placeBid(0, Career.getCurrentBid() + 10);
        }
        assertEquals(0, Career.getAuctionWinner());
        assertTrue(Career.getCurrentBid() <= 300);
    }

    @Test
    public void refusesATradeThatLosesItASet()
    {
        CareerTest.start(2);
        computer(1, 0);
        CareerTest.give(1, new int[] {1, 3});
        Career.startTrade(0, 1);
        Career.setSelectedForTrade(3, true);
        Career.setTradeMoney(1400);
        assertEquals(9, Career.getPlayer(1).decideTrade());
    }

    @Test
    public void raisesMoneyBeforeItGoesBankrupt()
    {
        CareerTest.start(2);
        CareerTest.give(0, new int[] {5});
        CareerTest.give(1, new int[] {39});
        Career.startGame();
        PlayerSlot p = computer(1, 1);
        p.money = 10;
        CareerTest.land(5);
        assertTrue(p.hasBuildOptions());
        assertEquals(6, p.getTurnResult());
        assertFalse(p.hasBuildOptions());
        assertTrue(Career.isMortgaged(39));
        assertEquals(1499 + 30, Career.getPlayer(0).money);
    }

    @Test
    public void fourComputersPlayToAWinner()
    {
        Utils.setSeed(11);
        CareerTest.start(4);
        for(int i = 0; i < 4; i++)
            computer(i, i % 3);
        for(int turn = 0; !Career.isGameOver(); turn++)
        {
            assertTrue("no winner after " + turn + " turns", turn < 4000);
            playTurn();
            if(Career.getCurrentPlayer().hasBuildOptions())
                Career.getCurrentPlayer().planBuilding();
            while(Career.getPendingAuction(0) != -1)
                auction(Career.getPendingAuction(0));
            if(!Career.isGameOver())
                Career.startGame();
        }
        assertEquals(1, Career.getActiveCount());
    }

    /** One computer turn, following GameScreen's screens 31 (the seat's results) and 14 onwards. */
    private static void playTurn()
    {
        while(true)
        {
            PlayerSlot p = Career.getCurrentPlayer();
            switch(p.getTurnResult())
            {
                case 0:
                    Career.rollDice(true);
                    if(diceResult(p))
                        return;
                    break;
                case 1:
                case 2:
                    if(p.rolled && diceResult(p))
                        return;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 11:
                    break;
                case 12:
                    auction(p.position);
                    break;
                default:
                    return;
            }
        }
    }

    /** Screen 15: returns true when the turn ends. */
    private static boolean diceResult(PlayerSlot p)
    {
        if(p.isInJail())
        {
            if(!Career.isDouble())
            {
                p.stayInJail();
                return false;
            }
            p.leaveJailOnDouble();
        }
        return move(p);
    }

    /** Screens 16 to 22: returns true when the turn ends in jail. */
    private static boolean move(PlayerSlot p)
    {
        Career.applyMove();
        if(p.isInJail())
            return true;
        while(true)
        {
            int landing = Career.resolveLanding();
            if(landing == 6)
                return true;
            if(landing != 3 && landing != 4)
                return false;
            int card = Career.applyCard();
            if(card >= 6 && card <= 8)
                return move(p);
            Career.endMove();
            if(card == 10)
                return true;
            if(card != 9)
                return false;
        }
    }

    /** Open bidding until a whole round brings no higher bid. */
    private static void auction(int square)
    {
        Career.startAuction(square);
        for(boolean raised = true; raised; )
        {
            raised = false;
            for(int i = 0; i < Career.getPlayerCount(); i++)
            {
                if(Career.getBidStatus(i) >= 0 && Career.getHighestBidder() != i)
                    raised |= Career.getPlayer(i).aiState() != 15;
            }
        }
        Career.closeAuction();
    }
}
