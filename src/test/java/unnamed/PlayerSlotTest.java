/*
 * Makes a seat computer-controlled at a chosen level, then drives it through CareerTest helpers
 * and Career calls for buying, bidding, trading and debt. It asserts the result codes, owners and
 * money that follow. Each test first starts a new two-seat career.
 */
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
        // With 400 money on 39 it does not buy: the result is 12 and 39 keeps owner -1.
        assertEquals(1, CareerTest.resolveAt(39));
        assertEquals(12, p.getTurnResult());
        assertEquals(-1, Career.getOwner(39));
        CareerTest.give(0, new int[] {1});
        p.money = 80;
        CareerTest.resolveAt(3);
        assertEquals(11, p.getTurnResult());
        assertEquals(0, Career.getOwner(3));
        // Holding 1, with 80 money on 3, it buys: the result is 11, seat 0 owns 3, and 80 drops to
        // 10, so 70 was paid.
        assertEquals(10, p.money);
    }

    @Test
    public void bidsWithinItsMeans()
    {
        CareerTest.start(2);
        PlayerSlot p = computer(1, 2);
        p.money = 300;
        Career.startAuction(39);
        // Seat 0 outbids by 10 until the computer answers 15, and each of its bids must stay
        // within its 300.
        while(p.decideBid() != 15)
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
        // Seat 1 holds 1 and 3, and is asked for 3 against 1400; 9 must come back.
        assertEquals(9, Career.getPlayer(1).decideTrade());
    }

    @Test
    public void raisesMoneyBeforeItGoesBankrupt()
    {
        CareerTest.start(2);
        CareerTest.give(0, new int[] {5});
        CareerTest.give(1, new int[] {39});
        Career.startTurn();
        PlayerSlot p = computer(1, 1);
        p.money = 10;
        CareerTest.land(5);
        assertTrue(p.isInDebt());
        assertEquals(6, p.getTurnResult());
        assertFalse(p.isInDebt());
        assertTrue(Career.isMortgaged(39));
        // Landing on 5 with 10 money puts it in debt, and result 6 clears this by mortgaging 39.
        // Seat 0 ends 30 above 1499.
        assertEquals(1499 + 30, Career.getPlayer(0).money);
    }
}
