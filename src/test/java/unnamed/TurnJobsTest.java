/*
 * Shared key-driving helpers plus the turn tests themselves. turn sets the game up once per run,
 * then resets the rules and starts a new game under the harness lock. settle then presses fire
 * through messages until a choice is waiting. select, choose and roll read the dialog's private
 * ids, flags and highlighted index through reflection, so tests name options by result id rather
 * than by position. PropertyJobsTest imports these helpers, so any change to how they wait affects
 * both classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * A turn as the user plays it: the turn menu, rolling and moving, and what the squares do, driven
 * by the phone's keys through GameScreen into Career. The game is set up once through the menus
 * with two human seats and the cut-scenes off; each test starts a fresh game, arranges the seat to
 * move through Career and shows its turn menu. The dice are chosen by seeding the random numbers
 * just before the key that rolls them.
 */
public class TurnJobsTest
{
    static final int FIRE = EmulatorHarness.FIRE;
    /**
     * Set after the first successful setup. Later tests in the same run reuse the running game,
     * and each turn call resets it with Career.newGame.
     */
    private static boolean inGame;

    /**
     * Callback run on the seat to move, under the harness lock, after the new game and its first
     * turn have started. Tests use it to place the seat, give squares or set money.
     */
    interface Arrangement
    {
        void on(PlayerSlot p) throws Exception;
    }

    static GameScreen screen() throws Exception
    {
        return EmulatorHarness.screen();
    }

    static void press(int key) throws Exception
    {
        EmulatorHarness.press(key);
    }

    /** Main menu "New game", seats 1 and 2 human, 3 and 4 empty, the order roll skipped; cut-scenes off. */
    private static void startGame() throws Exception
    {
        if(inGame)
            return;
        EmulatorHarness.start();
        long end = System.currentTimeMillis() + 120000;
        // Fire skips screens until screen 7, the setup page, appears, but no key is pressed while
        // screen 40 is up. The 120-second limit turns a hang into a failed assertion.
        while(screen() == null || screen().screenId != 7)
        {
            assertTrue("no setup page, screen " + (screen() == null ? -1 : screen().screenId), System.currentTimeMillis() < end);
            if(screen() != null && screen().screenId != 40)
                press(FIRE);
            Thread.sleep(100);
        }
        // Row 3 gets kind 1 and rows 5 and 7 get kind 0, which gives the two human and two empty
        // seats the method comment describes.
        setSeat(3, 1);
        setSeat(5, 0);
        setSeat(7, 0);
        // Back on row 0, fire is pressed until the setup page is left, which starts the game.
        while(screen().selectedRow != 0)
            press(EmulatorHarness.UP);
        while(screen().screenId == 7)
            press(FIRE);
        // Toggles 5 and 6 are cleared directly, not through a menu, to turn the cut-scenes off.
        GameCanvas.toggles[5] = GameCanvas.toggles[6] = false;
        settle();
        assertEquals(2, Career.getPlayerCount());
        assertTrue(Career.getPlayer(0).human && Career.getPlayer(1).human);
        inGame = true;
    }

    private static void setSeat(int row, int kind) throws Exception
    {
        while(screen().selectedRow != row)
            press(EmulatorHarness.DOWN);
        // LEFT cycles the row's value, held in column 3, until it equals the wanted kind.
        while(screen().menuItems[row][3] != kind)
            press(EmulatorHarness.LEFT);
    }

    /** A new game with the default rules, its first turn arranged and the turn menu shown. */
    static PlayerSlot turn(Arrangement arrangement) throws Exception
    {
        startGame();
        // Holding the harness lock keeps the game loop from running in the middle of the reset and
        // the screen change.
        synchronized(EmulatorHarness.lock())
        {
            // These rules are restored before every new game because tests change them (go bonus
            // 100, parking rule -1). Arrangements run after this line, so their settings win.
            Career.setGoBonus(200);
            Career.setParkingRule(0);
            Career.setAuctionMode(2);
            Career.newGame();
            Career.startTurn();
            arrangement.on(Career.getCurrentPlayer());
            // Any dialog left by the previous test is dropped, and screen 13, the turn menu, is
            // shown.
            screen().dialogOpen = false;
            screen().dialog.clear();
            screen().setScreen(13);
        }
        settle();
        return Career.getCurrentPlayer();
    }

    static PlayerSlot other(PlayerSlot p)
    {
        return Career.getPlayer(1 - p.index);
    }

    /**
     * Answers messages (fire) until the game waits for a choice: a dialog with options, the
     * auction's bid menu or amount entry, or the text of a drawn card.
     */
    static void settle() throws Exception
    {
        // Each pass decides under the lock whether a choice is waiting or a key is due. It presses
        // or sleeps outside the lock so the game loop can run between checks.
        long end = System.currentTimeMillis() + 30000;
        while(true)
        {
            boolean fire;
            synchronized(EmulatorHarness.lock())
            {
                GameScreen s = screen();
                // Screen 28 is the auction, and it waits at steps 5 and 6 while a dialog is
                // visible and not yet answered.
                if(s.screenId == 28 && (s.auctionStep == 5 || s.auctionStep == 6) && !s.dialogAnswered && s.dialog.visible)
                    return;
                if(s.dialogOpen && !options().isEmpty())
                    return;
                // Screen 22 shows a drawn card's text and waits for the test's own fire press.
                if(s.screenId == 22)
                    return;
                // Fire answers an open dialog that has no options, or screen 43. Anything else
                // means the game is still busy, so the loop sleeps 20 ms.
                fire = s.dialogOpen || s.screenId == 43;
            }
            assertTrue("no choice offered in 30 s, screen " + screen().screenId, System.currentTimeMillis() < end);
            if(fire)
                press(FIRE);
            else
                Thread.sleep(20);
        }
    }

    /** Result ids of the options the dialog offers. */
    static List options() throws Exception
    {
        Dialog dialog = screen().dialog;
        // ids, flags and texts are parallel private fields of the Dialog, and the number of
        // entries is taken from the size of texts.
        int[] ids = (int[]) EmulatorHarness.field(dialog, "ids");
        int[] flags = (int[]) EmulatorHarness.field(dialog, "flags");
        int n = ((Vector) EmulatorHarness.field(dialog, "texts")).size();
        List result = new ArrayList();
        for(int i = 0; i < n; i++)
        {
            // Only entries with bit 1 of their flags set count as offered. The list keeps dialog
            // order and skips the rest.
            if((flags[i] & 1) != 0)
                result.add(Integer.valueOf(ids[i]));
        }
        return result;
    }

    /** The dialog's lines as one string. */
    static String dialogText() throws Exception
    {
        Vector texts = (Vector) EmulatorHarness.field(screen().dialog, "texts");
        StringBuffer all = new StringBuffer();
        for(int i = 0; i < texts.size(); i++)
            all.append(texts.elementAt(i)).append('\n');
        return all.toString();
    }

    /** Moves the highlight to the option with the result id. */
    static void select(int id) throws Exception
    {
        assertTrue("option " + id + " in " + options(), options().contains(Integer.valueOf(id)));
        // current is private, so it is opened by reflection to learn which entry is highlighted.
        Method current = Dialog.class.getDeclaredMethod("current");
        current.setAccessible(true);
        // At most ten DOWN presses are tried. Each check runs under the lock so the dialog is not
        // read while the loop changes it.
        for(int i = 0; i < 10; i++)
        {
            synchronized(EmulatorHarness.lock())
            {
                Dialog dialog = screen().dialog;
                if(((int[]) EmulatorHarness.field(dialog, "ids"))[((Integer) current.invoke(dialog)).intValue()] == id)
                    return;
            }
            press(EmulatorHarness.DOWN);
        }
        throw new AssertionError("option " + id + " not reached");
    }

    /** Picks the option and answers the messages that follow. */
    static void choose(int id) throws Exception
    {
        select(id);
        press(FIRE);
        settle();
    }

    /** Picks the option that rolls with the dice showing a and b. */
    static void roll(int option, int a, int b) throws Exception
    {
        select(option);
        int seed = 0;
        while(true)
        {
            Random dice = new Random(seed);
            if(dice.nextInt(6) == a - 1 && dice.nextInt(6) == b - 1)
                break;
            seed++;
        }
        // Seeding and the key press happen under one hold of the lock, so the loop cannot draw a
        // number in between. The key goes straight to the canvas rather than through press.
        synchronized(EmulatorHarness.lock())
        {
            Utils.setSeed(seed);
            GameCanvas.instance.keyPressed(FIRE);
            GameCanvas.instance.keyReleased(FIRE);
        }
        EmulatorHarness.drain();
        settle();
        // The total check catches a roll that did not use the chosen seed.
        assertEquals(a + b, Career.getDiceTotal());
    }

    /**
     * Option 0 is the turn menu's roll before the seat has rolled.
     */
    static void roll(int a, int b) throws Exception
    {
        roll(0, a, b);
    }

    static List ids(int[] values)
    {
        List list = new ArrayList();
        for(int i = 0; i < values.length; i++)
            list.add(Integer.valueOf(values[i]));
        return list;
    }

    /**
     * Leaves the new game as it starts. Rolls of 2 and 3 from it land on square 5, so seats start
     * on square 0.
     */
    private static final Arrangement AT_GO = new Arrangement() { public void on(PlayerSlot p) { } };

    @Test
    public void turnMenuOffersWhatFitsTheSeat() throws Exception
    {
        turn(AT_GO);
        // Lists compare in dialog order, so these checks also fix the order of the options.
        assertEquals(ids(new int[] {0, 4, 5}), options());
        roll(4, 6);
        assertEquals(ids(new int[] {1, 4, 5}), options());
        turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                // A jailed seat that has not rolled and holds one release card gets ids 3 and 2
                // ahead of 4 and 5.
                Career.goToJail(p);
                p.rolled = false;
                p.jailCards[1] = true;
            }
        });
        assertEquals(ids(new int[] {0, 3, 2, 4, 5}), options());
        // A debt of 100 gives ids 1 and 27 where the roll would be.
        turn(new Arrangement() { public void on(PlayerSlot p) { p.debt = 100; } });
        assertEquals(ids(new int[] {1, 27, 4, 5}), options());
    }

    @Test
    public void doublesRollAgainAndTheThirdGoesToJail() throws Exception
    {
        PlayerSlot p = turn(AT_GO);
        roll(5, 5);
        // 5 + 5 from square 0 ends on 10 without jail, and the doubles bring id 0 back for another
        // roll.
        assertEquals(10, p.position);
        assertFalse(p.isInJail());
        assertEquals(ids(new int[] {0, 4, 5}), options());
        roll(5, 5);
        assertEquals(20, p.position);
        // The third doubles, 2 + 2 from square 20, put the seat in jail on square 10 and pass the
        // turn.
        roll(2, 2);
        assertEquals(10, p.position);
        assertTrue(p.isInJail());
        assertNotSame(p, Career.getCurrentPlayer());
    }

    @Test
    public void passingGoPaysTheSalaryAndLandingOnItTwiceThatInFastMode() throws Exception
    {
        PlayerSlot p = turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                Career.setGoBonus(100);
                // From 38, a roll of 2 + 3 = 5 passes square 0 and ends on 3. It pays the 100
                // salary set here, giving 1600.
                p.position = 38;
            }
        });
        roll(2, 3);
        assertEquals(1600, p.money);
        p = turn(new Arrangement() { public void on(PlayerSlot p) { p.position = 36; } });
        // From 36, 1 + 3 lands exactly on 0, which pays twice the default 200, giving 1900.
        roll(1, 3);
        assertEquals(0, p.position);
        assertEquals(1900, p.money);
    }

    @Test
    public void buyingPaysThePriceAndIsRefusedWhenMoneyIsShort() throws Exception
    {
        PlayerSlot p = turn(AT_GO);
        roll(2, 3);
        assertEquals(ids(new int[] {8, 19, 21, 4, 5}), options());
        // Square 5 is unowned, and choosing 19 then 20 buys it for 180.
        choose(19);
        choose(20);
        assertEquals(p.index, Career.getOwner(5));
        assertEquals(1500 - 180, p.money);
        assertEquals(ids(new int[] {1, 4, 5}), options());
        p = turn(new Arrangement() { public void on(PlayerSlot p) { p.money = 100; } });
        roll(2, 3);
        // With only 100 the purchase is refused: no owner, money unchanged and the same five
        // options back.
        choose(19);
        assertEquals(-1, Career.getOwner(5));
        assertEquals(100, p.money);
        assertEquals(ids(new int[] {8, 19, 21, 4, 5}), options());
    }

    @Test
    public void seatWithNoMoneyKeepsShowingTheCurrencyWithZero() throws Exception
    {
        final PlayerSlot p = turn(new Arrangement() { public void on(PlayerSlot p) { p.money = 0; } });
        // The shown amount changes over time, so the test waits up to 10 s for it to reach 0. It
        // then pauses 300 ms more before reading the label.
        EmulatorHarness.waitFor(new EmulatorHarness.Condition()
        {
            public boolean holds() throws Exception
            {
                return ((int[]) EmulatorHarness.field(screen(), "displayedValues"))[p.index] == 0;
            }
        }, 10000);
        Thread.sleep(300);
        synchronized(EmulatorHarness.lock())
        {
            Text shown = ((Text[]) EmulatorHarness.field(screen(), "valueLabels"))[p.index];
            // The label must be currency text 418 followed by 0.
            assertEquals(GameCanvas.loadText(418) + "0", shown.toString());
        }
    }

    /** In the bid menu: bids the amount typed with the digit keys, or passes (amount 0). */
    private static void bid(int amount) throws Exception
    {
        // Passing is option 12. A bid is option 10, then entry 0, the digits and fire.
        if(amount == 0)
        {
            choose(12);
            return;
        }
        choose(10);
        select(0);
        String digits = String.valueOf(amount);
        for(int i = 0; i < digits.length(); i++)
            press(digits.charAt(i));
        press(FIRE);
        settle();
    }

    @Test
    public void auctionGoesToTheHighestBidderOrStaysWithTheBank() throws Exception
    {
        PlayerSlot p = turn(AT_GO);
        PlayerSlot q = other(p);
        roll(2, 3);
        choose(21);
        choose(71);
        assertEquals(28, screen().screenId);
        // After bids of 120, 130 and 150 and a pass, q owns square 5 and pays 150 while p pays
        // nothing.
        bid(120);
        bid(130);
        bid(150);
        bid(0);
        assertEquals(q.index, Career.getOwner(5));
        assertEquals(1500 - 150, q.money);
        assertEquals(1500, p.money);
        assertEquals(13, screen().screenId);
        turn(AT_GO);
        roll(2, 3);
        choose(21);
        choose(71);
        // Two passes leave square 5 with the bank and return to screen 13.
        bid(0);
        bid(0);
        assertEquals(13, screen().screenId);
        assertEquals(-1, Career.getOwner(5));
    }

    @Test
    public void rentFollowsSetsAndDiceAndIsNotDueWhenMortgaged() throws Exception
    {
        PlayerSlot p = turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                // With 6, 8 and 9 held together, landing on 6 with 2 + 4 costs 18. That is twice
                // the $9 on the square's card, and the owner gains it.
                CareerTest.give(1 - p.index, new int[] {6, 8, 9, 12});
                Career.getPlayer(1 - p.index).money = 1500;
            }
        });
        roll(2, 4);
        assertEquals(1500 - 18, p.money);
        assertEquals(1500 + 18, other(p).money);
        p = turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                CareerTest.give(1 - p.index, new int[] {12});
                p.position = 8;
            }
        });
        roll(1, 3);
        // From 8, 1 + 3 lands on 12, whose rent here is five times the dice total: 5 × 4 = 20.
        assertEquals(1500 - 5 * 4, p.money);
        p = turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                CareerTest.give(1 - p.index, new int[] {6});
                // The mortgaged square charges nothing, and the menu moves straight to the
                // after-roll options.
                Career.getPlayer(1 - p.index).mortgage(6);
            }
        });
        roll(2, 4);
        assertEquals(1500, p.money);
        assertEquals(ids(new int[] {1, 4, 5}), options());
    }

    @Test
    public void incomeTaxGoesIntoTheParkingPotThatTheNextLanderCollects() throws Exception
    {
        PlayerSlot p = turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                Career.setParkingRule(-1);
                CareerTest.give(p.index, new int[] {39});
                p.money = 1500;
                // The other seat waits on 10, so its 4 + 6 lands on 20 and collects the pot.
                Career.getPlayer(1 - p.index).position = 10;
            }
        });
        PlayerSlot q = other(p);
        roll(1, 3);
        // Landing on square 4 charges 100 + 390 / 20, and integer division makes that 100 + 19 =
        // 119. The whole 119 goes into the pot.
        assertEquals(1500 - (100 + 390 / 20), p.money);
        assertEquals(119, Career.getSquarePayout());
        choose(1);
        assertEquals(q, Career.getCurrentPlayer());
        roll(4, 6);
        assertEquals(1500 + 119, q.money);
        assertEquals(0, Career.getSquarePayout());
    }

    /** The next card of the deck will be the given one. */
    private static void nextCard(int deck, int card) throws Exception
    {
        int[][] order = (int[][]) EmulatorHarness.field(Career.class, "deckOrder");
        // Only the slot the deck deals next is overwritten, so the rest of the deck order is
        // untouched.
        order[deck][((int[]) EmulatorHarness.field(Career.class, "deckNext"))[deck]] = card;
    }

    /** A turn from the square that rolls 3 and 4 onto a card square, whose deck gives this card next. */
    private static PlayerSlot drawAfterSeven(final int from, final int deck, final int card) throws Exception
    {
        PlayerSlot p = turn(new Arrangement()
        {
            public void on(PlayerSlot p) throws Exception
            {
                nextCard(deck, card);
                p.position = from;
            }
        });
        // 3 + 4 reaches square 7 from 0 and square 17 from 10, the squares where these cards are
        // drawn.
        roll(3, 4);
        return p;
    }

    private static String letters(String text)
    {
        // Removing whitespace and '|' makes the comparison ignore how the card text was wrapped
        // into lines.
        return text.replaceAll("[\\s|]", "");
    }

    @Test
    public void drawnCardIsShownThenMovesChargesOrJails() throws Exception
    {
        PlayerSlot p = drawAfterSeven(0, 1, 1);
        assertEquals(22, screen().screenId);
        Text[] lines = (Text[]) EmulatorHarness.field(EmulatorHarness.field(screen(), "menuPanel"), "lines");
        StringBuffer shown = new StringBuffer();
        for(int i = 0; i < lines.length; i++)
            shown.append(lines[i]);
        // Joined together, the screen's lines must spell out texts 370 and 371.
        assertEquals(letters(GameCanvas.loadText(370) + "" + GameCanvas.loadText(371)), letters(shown.toString()));
        press(FIRE);
        settle();
        // Card 1 of deck 1 moves the seat to square 24, which is unowned and offers the buy
        // options.
        assertEquals(24, p.position);
        assertEquals(ids(new int[] {8, 19, 21, 4, 5}), options());
        p = drawAfterSeven(10, 0, 2);
        press(FIRE);
        settle();
        // Card 2 of deck 0 charges 60, and card 5 below sends the seat to jail.
        assertEquals(1500 - 60, p.money);
        p = drawAfterSeven(10, 0, 5);
        press(FIRE);
        settle();
        assertTrue(p.isInJail());
        assertEquals(10, p.position);
        assertNotSame(p, Career.getCurrentPlayer());
    }

    @Test
    public void jailIsLeftByDoublesCardOrFineAndTheFineIsForcedAfterTheThirdTry() throws Exception
    {
        PlayerSlot p = turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                Career.goToJail(p);
                p.rolled = false;
                p.jailTurns = 2;
            }
        });
        assertEquals(ids(new int[] {0, 2, 4, 5}), options());
        choose(0);
        // With jailTurns at 2, a non-double 1 + 2 keeps the seat in jail and removes the roll
        // option.
        roll(37, 1, 2);
        assertTrue(p.isInJail());
        assertEquals(ids(new int[] {2, 4, 5}), options());
        choose(2);
        // Paying the fine leaves the seat with 1450 and moves it by the earlier 3, from 10 to
        // square 13.
        choose(35);
        assertFalse(p.isInJail());
        assertEquals(13, p.position);
        assertEquals(1450, p.money);
        p = turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                Career.goToJail(p);
                p.rolled = false;
            }
        });
        choose(0);
        // Doubles of 2 + 2 release the seat and move it from 10 to 14.
        roll(37, 2, 2);
        assertFalse(p.isInJail());
        assertEquals(14, p.position);
        p = turn(new Arrangement()
        {
            public void on(PlayerSlot p)
            {
                Career.goToJail(p);
                p.rolled = false;
                p.jailCards[0] = true;
            }
        });
        choose(3);
        // Options 3 then 36 use release card 0, after which no card is left and the roll is
        // offered.
        choose(36);
        assertFalse(p.isInJail());
        assertFalse(p.hasReleaseCard());
        assertEquals(ids(new int[] {0, 4, 5}), options());
    }
}
