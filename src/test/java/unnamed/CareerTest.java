/*
 * Exercises the game rules through Career's static calls and PlayerSlot fields, with no screen
 * attached. The helpers run in a fixed order: start sets the seat count, seats and house rules,
 * then calls newGame and startTurn. give hands out squares through one-unit auctions, and
 * resolveAt and land place the current seat on a square and resolve the landing. Each test begins
 * with start, so its checks follow from these settings, such as 1500 start money and 1 paid per
 * square given. The tests cover rent, jail cards, sealed auctions, the house supply, trades,
 * bankruptcy and saving and loading.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The rules, through Career and PlayerSlot as the screens call them (no screen attached). */
public class CareerTest
{
    /** A new game of human seats, seat 0 to move, with the default rules. */
    static void start(int count)
    {
        // Every seat and rule is set before newGame and startTurn run, so the new game starts with
        // these values.
        Career.setPlayerCount(count);
        for(int i = 0; i < count; i++)
        {
            Career.getPlayer(i).setHuman(true);
            // Seat i gets token i, so no two seats share a token.
            Career.getPlayer(i).token = i;
        }
        Career.setAuctionMode(2);
        Career.setHotelLevel(5);
        Career.setParkingRule(0);
        Career.setStartMoney(1500);
        Career.setGoBonus(200);
        Career.setAuctionsEnabled(false);
        Career.setStartingPlayer(0);
        Career.newGame();
        Career.startTurn();
    }

    /** Gives squares to a seat for 1 each, the way an auction does. */
    static void give(int seat, int[] squares)
    {
        for(int i = 0; i < squares.length; i++)
        {
            // Each square takes a full auction with a single bid of 1, so a seat given two squares
            // drops from 1500 to 1498.
            Career.startAuction(squares[i]);
            Career.placeBid(seat, 1);
            Career.closeAuction();
        }
    }

    /** The current seat lands on the square; returns the landing's result. */
    static int resolveAt(int square)
    {
        // The position is set directly instead of by a roll, so only this square's landing is
        // resolved.
        Career.getCurrentPlayer().position = square;
        return Career.resolveLanding();
    }

    /** The current seat lands on the square; returns what it paid. */
    static int land(int square)
    {
        PlayerSlot p = Career.getCurrentPlayer();
        int before = p.money;
        p.position = square;
        Career.resolveLanding();
        // This is the money lost on the landing; it is negative when the landing pays the seat.
        return before - p.money;
    }

    @Test
    public void rentRisesWithHouses()
    {
        start(2);
        give(1, new int[] {1, 3});
        // Seat 1 owns squares 1 and 3 and adds a house to each in one build session ended by
        // confirmBuild; seat 0, still to move, then pays 20 on square 1.
        Career.startBuilding(1);
        Career.getAddHouseState(1, true);
        Career.getAddHouseState(3, true);
        Career.confirmBuild();
        assertEquals(20, land(1));
    }

    @Test
    public void releaseCardFreesTheSeatAndGoesBackToTheDeck()
    {
        start(2);
        PlayerSlot p = Career.getCurrentPlayer();
        // deck 0's release card is its card 4
        while(resolveAt(2) == 3 && Career.getCardIndex() != 4) { }
        assertEquals(11, Career.applyCard());
        assertTrue(p.hasJailCard(0));
        // Landing on 30 jails the seat, so useJailCard has a stay to end.
        resolveAt(30);
        p.useJailCard();
        assertFalse(p.isInJail());
        assertFalse(p.hasJailCard(0));
        boolean drawnAgain = false;
        // Sixteen more draws from square 2 are expected to bring card 4 back, which shows the used
        // card went back into the deck.
        for(int i = 0; i < 16; i++)
        {
            resolveAt(2);
            drawnAgain |= Career.getCardIndex() == 4;
        }
        assertTrue(drawnAgain);
    }

    @Test
    public void sealedAuctionHidesBidsUntilAllAreInThenTheHighestPays()
    {
        start(3);
        // Sealed mode is set after start, because start sets mode 2.
        Career.setAuctionMode(1);
        Career.startAuction(39);
        Career.placeBid(0, 100);
        // While bids are still missing, the highest bidder reads -3 and the current bid reads 0,
        // so nothing leaks.
        assertEquals(-3, Career.getHighestBidder());
        assertEquals(0, Career.getCurrentBid());
        Career.placeBid(1, 150);
        // A bid of -1 passes; after all three seats answer, the winner is the 150 bid.
        Career.placeBid(2, -1);
        assertEquals(1, Career.getAuctionWinner());
        Career.closeAuction();
        assertEquals(1, Career.getOwner(39));
        // The winner pays its own bid (1500 - 150 = 1350), and the losing 100 bid costs nothing.
        assertEquals(1350, Career.getPlayer(1).money);
        assertEquals(1500, Career.getPlayer(0).money);
    }

    @Test
    public void buildingIsEvenAndStopsWhenTheBankRunsOutOfHouses()
    {
        start(2);
        // The large balance keeps money from limiting how many houses are built, so only the
        // bank's supply does.
        Career.getPlayer(0).money = 100000;
        // The length 22 must equal the number of squares in groups 1 to 8, or the array either
        // overflows or keeps unused zero entries.
        int[] colours = new int[22];
        for(int square = 0, n = 0; square < 40; square++)
        {
            if(Career.getGroup(square) >= 1 && Career.getGroup(square) <= 8)
                colours[n++] = square;
        }
        give(0, colours);
        Career.startBuilding(0);
        assertEquals(45, Career.getAddHouseState(1, true));
        assertEquals(0, Career.getAddHouseState(1, false));
        assertEquals(0, Career.getRemoveHouseState(3, false));
        // Four passes of one house per square ask for 88 houses; the supply reaches zero before
        // that, and 32 buildings are counted after confirming.
        for(int round = 0; round < 4; round++)
        {
            for(int i = 0; i < colours.length; i++)
                Career.getAddHouseState(colours[i], true);
        }
        assertEquals(0, Career.getHousesLeft());
        assertEquals(0, Career.getAddHouseState(39, false));
        int cost = Career.getBuildCost();
        Career.confirmBuild();
        // The 22 comes from buying each of the 22 squares for 1 in give.
        assertEquals(100000 - 22 - cost, Career.getPlayer(0).money);
        assertEquals(32, countBuildings());
    }

    private static int countBuildings()
    {
        int count = 0;
        for(int i = 0; i < 40; i++)
            count += Math.max(0, Career.getBuildingCount(i));
        return count;
    }

    @Test
    public void tradeSwapsSquaresAndPaysMoneyAndInterest()
    {
        start(2);
        give(0, new int[] {1});
        give(1, new int[] {39});
        Career.getPlayer(1).mortgage(39);
        Career.startTrade(0, 1);
        // An amount beyond seat 0's money is capped at its 1499 (1500 less the 1 paid for square
        // 1).
        Career.setTradeMoney(100000);
        assertEquals(1499, Career.getTradeBalance());
        Career.setTradeMoney(100);
        Career.setSelectedForTrade(1, true);
        Career.setSelectedForTrade(39, true);
        Career.executeTrade();
        assertEquals(1, Career.getOwner(1));
        assertEquals(0, Career.getOwner(39));
        assertTrue(Career.isMortgaged(39));
        // Seat 0 pays the 100 and a 20 charge for taking the mortgaged square 39; seat 1 gets 195
        // from mortgaging 39 plus the 100.
        assertEquals(1499 - 100 - 20, Career.getPlayer(0).money);
        assertEquals(1499 + 195 + 100, Career.getPlayer(1).money);
    }

    @Test
    public void bankruptSeatPassesSquaresAndCardsToItsCreditor()
    {
        start(2);
        give(0, new int[] {37, 39});
        give(1, new int[] {5});
        // The second startTurn makes seat 1 the current seat, as the hand-over to seat 0 at the
        // end shows.
        Career.startTurn();
        PlayerSlot debtor = Career.getCurrentPlayer();
        // The debtor first draws the release card, so bankruptcy has a card to pass on.
        while(resolveAt(2) == 3 && Career.getCardIndex() != 4) { }
        Career.applyCard();
        // With only 10 left, the rent on seat 0's square 39 cannot be paid, which leaves a debt.
        debtor.money = 10;
        land(39);
        assertTrue(debtor.isInDebt());
        debtor.goBankrupt();
        assertTrue(debtor.bankrupt);
        assertEquals(0, Career.getOwner(5));
        assertTrue(Career.getPlayer(0).hasJailCard(0));
        // Only seat 0 is still playing, so the game is over.
        assertEquals(1, Career.getActiveCount());
        assertTrue(Career.isGameOver());
    }

    @Test
    public void setupPagesDoNotTouchTheSavedGameAndContinueRestoresIt() throws Exception
    {
        start(2);
        give(1, new int[] {39});
        resolveAt(30);
        byte[] saved = save();
        // These set-up calls must leave the saved bytes unchanged, which the next two asserts
        // check.
        Career.setPlayerCount(2);
        Career.getPlayer(0).token = 7;
        Career.getPlayer(1).setHuman(false);
        assertTrue(Career.hasSavedGame());
        assertArrayEquals(saved, save());
        Career.continueGame();
        assertEquals(0, Career.getPlayer(0).token);
        assertTrue(Career.getPlayer(1).human);
        start(3);
        // Loading over a fresh three-seat game must bring back two seats, seat 1's square and the
        // jailed current seat.
        Career.loadState(new DataInputStream(new ByteArrayInputStream(saved)));
        assertEquals(2, Career.getPlayerCount());
        assertEquals(1, Career.getOwner(39));
        assertTrue(Career.getCurrentPlayer().isInJail());
        // Seat 1 paid 1 for square 39 in give.
        assertEquals(1499, Career.getPlayer(1).money);
    }

    private static byte[] save() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Career.saveState(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }
}
