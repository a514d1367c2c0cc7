/*
 * Drives the property pages with the same key helpers as the turn tests. Each test makes a fresh
 * game with owning, which hands squares to both seats and sets both purses to 1500. It then
 * reaches a square's menu with openSquare and checks money and buildings in Career after the
 * confirming choices.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.TurnJobsTest.choose;
import static unnamed.TurnJobsTest.options;
import static unnamed.TurnJobsTest.press;
import static unnamed.TurnJobsTest.screen;
import static unnamed.TurnJobsTest.select;
import static unnamed.TurnJobsTest.turn;

import org.junit.Test;

/**
 * The squares a seat owns, as the turn menu's "Properties" shows them: the board browser (24),
 * the square's menu and card, the build panel (25) and mortgages, driven by the phone's keys.
 */
public class PropertyJobsTest
{
    /** A new game whose seat to move owns the squares; its turn menu shown. */
    private static PlayerSlot owning(final int[] mine, final int[] others) throws Exception
    {
        // turn starts the new game and runs this arrangement on the seat to move, under the
        // harness lock. It then shows the turn menu and returns that seat.
        return turn(new TurnJobsTest.Arrangement()
        {
            public void on(PlayerSlot p)
            {
                CareerTest.give(p.index, mine);
                // 1 - p.index is the other seat, because the game is set up with exactly two
                // seats.
                CareerTest.give(1 - p.index, others);
                // Both purses are set here, so each test's money sums start from 1500 whichever
                // seat moves.
                p.money = Career.getPlayer(1 - p.index).money = 1500;
            }
        });
    }

    /** From the turn menu to the board browser, the cursor on the square, its menu open. */
    private static void openSquare(int square) throws Exception
    {
        // Option 5 of the turn menu leads to the browser, and select fails the test if it is not
        // offered.
        select(5);
        press(TurnJobsTest.FIRE);
        assertEquals(24, screen().screenId);
        // LEFT steps the browser's cursor one square at a time until selectedItem equals the
        // wanted square.
        while(screen().selectedItem != square)
            press(EmulatorHarness.LEFT);
        press(TurnJobsTest.FIRE);
        assertTrue(screen().dialogOpen);
    }

    @Test
    public void squareMenuNamesTheOwnerAndItsCardShowsRentsAndMortgageValue() throws Exception
    {
        PlayerSlot p = owning(new int[0], new int[] {6});
        openSquare(6);
        String menu = TurnJobsTest.dialogText();
        // The menu must hold text 416 and, on the next line, text 274 - p.index. The seat to move
        // therefore picks the expected line: 274 for seat 0, 273 for seat 1.
        assertTrue(menu, menu.contains(GameCanvas.loadText(416) + "\n" + GameCanvas.loadText(274 - p.index) + "\n"));
        // A square owned by the other seat offers exactly these three ids, in this order.
        assertEquals(TurnJobsTest.ids(new int[] {8, 4, -2}), options());
        select(8);
        press(TurnJobsTest.FIRE);
        String card = TurnJobsTest.dialogText();
        assertTrue(card, card.contains(GameCanvas.loadText(299).toString()));
        // $9, $430 and $45 are figures on square 6's card, and $45 is also what the mortgage test
        // below receives.
        assertTrue(card, card.contains("$9\n") && card.contains("$430\n") && card.contains("$45\n"));
        // Once the card is answered, the square's menu comes back with the same options.
        TurnJobsTest.settle();
        assertEquals(TurnJobsTest.ids(new int[] {8, 4, -2}), options());
    }

    @Test
    public void housesAreBuiltEvenlyAndSoldBackAtHalfPrice() throws Exception
    {
        PlayerSlot p = owning(new int[] {1, 3}, new int[0]);
        openSquare(1);
        select(6);
        press(TurnJobsTest.FIRE);
        assertEquals(25, screen().screenId);
        press(EmulatorHarness.UP);
        press(EmulatorHarness.UP);
        // Each building here costs 45, so one each on squares 1 and 3 costs 90.
        assertEquals(45, Career.getBuildCost());
        press(EmulatorHarness.RIGHT);
        // RIGHT moves the panel's selection from square 1 to square 3.
        assertEquals(3, screen().selectedItem);
        press(EmulatorHarness.UP);
        press(TurnJobsTest.FIRE);
        choose(64);
        assertEquals(1, Career.getBuildingCount(1));
        assertEquals(1, Career.getBuildingCount(3));
        assertEquals(1500 - 90, p.money);
        select(6);
        press(TurnJobsTest.FIRE);
        // The second pass through option 6 takes a building back. Money rises by 22, which is half
        // the 45 cost with the odd dollar dropped.
        press(EmulatorHarness.DOWN);
        press(TurnJobsTest.FIRE);
        choose(64);
        assertEquals(0, Career.getBuildingCount(screen().selectedItem));
        assertEquals(1500 - 90 + 22, p.money);
    }

    @Test
    public void mortgageGivesHalfThePriceAndPayingOffCostsTenPerCentMore() throws Exception
    {
        PlayerSlot p = owning(new int[] {6}, new int[0]);
        openSquare(6);
        // Choosing 7 then 29 mortgages square 6 for 45, half its price. The same two choices later
        // pay it off.
        choose(7);
        choose(29);
        assertTrue(Career.isMortgaged(6));
        assertEquals(1500 + 45, p.money);
        choose(7);
        choose(29);
        assertFalse(Career.isMortgaged(6));
        // Paying off costs 45 plus ten per cent, which is 49.5, and the game charges 50.
        assertEquals(1500 + 45 - 50, p.money);
    }
}
