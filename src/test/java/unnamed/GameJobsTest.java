package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * A game from the set-up pages to the winner, as the user plays it with the phone's keys (and the
 * touch screen): seats and tokens, house rules, the order roll, continuing a saved game, trading,
 * raising money and bankruptcy, handing the phone over, game over. Each test starts from the main
 * menu; cut-scenes are off so that turns run without waiting for animations.
 */
public class GameJobsTest
{
    static final int FIRE = EmulatorHarness.FIRE, UP = EmulatorHarness.UP, DOWN = EmulatorHarness.DOWN, LEFT = EmulatorHarness.LEFT, RIGHT = EmulatorHarness.RIGHT;
    /** Seat kinds of the set-up page: 0 none, 1 human, 2..4 computer of level 0..2. */
    static final int NONE = 0, HUMAN = 1, EASY = 2, NORMAL = 3, HARD = 4;
    private static Boolean firstMenuOffersContinue;

    static GameScreen screen() throws Exception
    {
        return EmulatorHarness.screen();
    }

    static void press(int key) throws Exception
    {
        EmulatorHarness.press(key);
    }

    static void waitForScreen(int id) throws Exception
    {
        EmulatorHarness.waitForScreen(id, 20000);
    }

    /** Result id of each entry of the dialog (-1 for a line). */
    static int[] ids(Dialog dialog) throws Exception
    {
        int n = ((Vector) EmulatorHarness.field(dialog, "texts")).size();
        int[] ids = new int[n];
        System.arraycopy((int[]) EmulatorHarness.field(dialog, "ids"), 0, ids, 0, n);
        return ids;
    }

    static boolean shows(Dialog dialog, int textId) throws Exception
    {
        return ((Vector) EmulatorHarness.field(dialog, "texts")).contains(GameCanvas.loadText(textId).toString());
    }

    /** Entry index of the option with this result, -1 when it is not offered. */
    static int indexOf(Dialog dialog, int resultId) throws Exception
    {
        int[] ids = ids(dialog);
        for(int i = 0; i < ids.length; i++)
        {
            if(ids[i] == resultId)
                return i;
        }
        return -1;
    }

    static boolean offers(Dialog dialog, int resultId) throws Exception
    {
        return indexOf(dialog, resultId) >= 0;
    }

    /** Moves the highlight with the key onto the option with this result and presses fire. */
    static void choose(Dialog dialog, int resultId, int key) throws Exception
    {
        assertTrue("option " + resultId + " offered", offers(dialog, resultId));
        for(int i = 0; i < 12 && (dialog.getSelectedText() == null || ids(dialog)[dialog.selected] != resultId); i++)
            press(key);
        press(FIRE);
    }

    /** The main menu: at the first call through the language, sound and title screens. */
    static void mainMenu() throws Exception
    {
        EmulatorHarness.start();
        if(firstMenuOffersContinue == null)
        {
            // fire on the language list, the sound question and the title once it has settled
            for(int i = 0; i < 600 && (screen() == null || screen().screenId != 2); i++)
            {
                GameScreen s = screen();
                if(s != null && (s.screenId == 44 || s.screenId == 0 || s.screenId == 1 && s.stateTimer <= 0 && ((Integer) EmulatorHarness.field(s, "introStage")).intValue() == 2))
                    press(FIRE);
                else
                    Thread.sleep(100);
            }
            waitForScreen(2);
            firstMenuOffersContinue = Boolean.valueOf(offers(screen().overlayMenu, 13));
            GameCanvas.toggles[5] = GameCanvas.toggles[6] = false;
            return;
        }
        synchronized(EmulatorHarness.lock())
        {
            screen().dialogOpen = false;
            screen().setScreen(2);
        }
    }

    /** Main menu "New game" (confirming the loss of a saved game), to the seats page. */
    static void newGame() throws Exception
    {
        mainMenu();
        if(offers(screen().overlayMenu, 14))
        {
            choose(screen().overlayMenu, 14, RIGHT);
            choose(screen().dialog, 39, DOWN);
        }
        else
            choose(screen().overlayMenu, 39, RIGHT);
        waitForScreen(7);
    }

    static void row(int row) throws Exception
    {
        for(int i = 0; i < 20 && screen().selectedRow != row; i++)
            press(DOWN);
        assertEquals(row, screen().selectedRow);
    }

    static void value(int row, int value) throws Exception
    {
        row(row);
        for(int i = 0; i < 12 && screen().menuItems[row][3] != value; i++)
            press(RIGHT);
        assertEquals(value, screen().menuItems[row][3]);
    }

    /** Seat n's kind and token on the seats page. */
    static void seat(int n, int kind, int token) throws Exception
    {
        value(1 + n * 2, kind);
        if(kind != NONE)
            value(2 + n * 2, token);
    }

    /** Seats 1 to 4 of these kinds, each with its own token (0, 1, 2, 3). */
    static void seats(int a, int b, int c, int d) throws Exception
    {
        int[] kinds = {a, b, c, d};
        for(int n = 0; n < 4; n++)
            seat(n, kinds[n], n);
    }

    /** Seats page to the first turn: start, order roll, result. */
    static void start() throws Exception
    {
        while(screen().selectedRow != 0)
            press(UP);
        for(int i = 0; i < 10 && screen().screenId == 7; i++)
            press(FIRE);
        EmulatorHarness.waitFor(new EmulatorHarness.Condition()
        {
            public boolean holds() throws Exception
            {
                return screen().screenId > 11 && screen().screenId < 40;
            }
        }, 20000);
    }

    /** A game of these seat kinds (tokens 0, 1, 2, 3), at the first human's turn menu. */
    static void game(int a, int b, int c, int d) throws Exception
    {
        newGame();
        seats(a, b, c, d);
        start();
        play(13, true);
    }

    /**
     * One action of a quick human: buys what it can afford (declines otherwise, and passes in
     * auctions), ends a turn it cannot pay for; anything else is confirmed with fire.
     */
    static void step(boolean buys) throws Exception
    {
        GameScreen s = screen();
        Dialog d = s.dialog;
        PlayerSlot p = Career.getCurrentIndex() < 0 ? null : Career.getCurrentPlayer();
        if(s.screenId == 13 && s.dialogOpen && offers(d, 19))
            choose(d, buys && p.canAfford(p.position) ? 19 : 21, DOWN);
        else if(s.screenId == 13 && s.dialogOpen && offers(d, 27) && p.tryPay(0, true) == -1)
            choose(d, 1, UP);
        else if(s.dialogOpen && (offers(d, 25) || offers(d, 71)))
            choose(d, offers(d, 25) ? 25 : 71, DOWN);
        else if(s.screenId == 28 && d.visible && offers(d, 12))
            choose(d, 12, DOWN);
        else if(s.dialogOpen || s.screenId == 13 || s.screenId == 22 || s.screenId == 43 || s.screenId == 28 || s.screenId == 23)
            press(FIRE);
        else
            Thread.sleep(20);
    }

    /** Plays on (see step) until the screen is reached (13: with its menu open), or the game is over. */
    static void play(int id, boolean buys) throws Exception
    {
        for(int i = 0; i < 5000; i++)
        {
            GameScreen s = screen();
            if(s.screenId == id && (id != 13 || s.dialogOpen) || s.screenId == 38 && id != 38)
                return;
            step(buys);
        }
        throw new AssertionError("screen " + id + " not reached, at " + screen().screenId);
    }

    /**
     * Plays the human's turn to its end: rolls (again after doubles), buys, then "End your turn".
     * Returns the seat that ended its turn (a turn that ends in jail passes on by itself).
     */
    static int endTurn() throws Exception
    {
        for(int i = 0; i < 20 && screen().screenId != 38 && !offers(screen().dialog, 1); i++)
        {
            step(true);
            play(13, true);
        }
        int seat = Career.getCurrentIndex();
        choose(screen().dialog, 1, DOWN);
        return seat;
    }

    /** Opens the turn menu again after a test arranged the seat's state. */
    static void reopenTurnMenu() throws Exception
    {
        synchronized(EmulatorHarness.lock())
        {
            screen().dialog.clear();
            screen().setScreen(13);
        }
    }

    /** The saved game's ints after the header: 0 status, 1 seats, 2 current seat. */
    static int savedInt(int index) throws Exception
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Utils.loadFile("monopoly_savegame.dat", 1)));
        in.skipBytes(8 + index * 4);
        return in.readInt();
    }

    /** Job 6: one player is refused; so is one token twice across an empty seat; other tokens start. */
    @Test
    public void setUpRefusesInvalidSeats() throws Exception
    {
        newGame();
        seat(0, HUMAN, 5);
        seat(1, NONE, 0);
        seat(2, NONE, 0);
        seat(3, NONE, 0);
        row(0);
        press(FIRE);
        assertTrue(shows(screen().dialog, 109));
        press(FIRE);
        seat(2, NORMAL, 5);
        row(0);
        press(FIRE);
        assertTrue(shows(screen().dialog, 107));
        assertEquals(0, screen().setupPage);
        press(FIRE);
        seat(0, HUMAN, 6);
        seat(1, NONE, 0);
        seat(2, NORMAL, 5);
        row(0);
        press(FIRE);
        assertEquals(2, screen().setupPage);
        assertEquals(2, Career.getPlayerCount());
        assertEquals(6, Career.getPlayer(0).token);
        assertEquals(5, Career.getPlayer(1).token);
        assertFalse(Career.getPlayer(1).human);
    }

    static void cursor(int cell, int[] keys) throws Exception
    {
        for(int i = 0; i < keys.length && screen().focusIndex != cell; i++)
            press(keys[i]);
        assertEquals(cell, screen().focusIndex);
    }

    /** Job 7: rules reset by "Default rules", kept through the board theme row, dropped by back; the game uses them. */
    @Test
    public void houseRulesAreKeptForTheGame() throws Exception
    {
        newGame();
        seats(HUMAN, HUMAN, NONE, NONE);
        row(9);
        press(FIRE);
        assertEquals(1, screen().setupPage);
        value(3, 0);
        value(6, 1);
        assertEquals("a time limit lifts the start money to 1500", 2, screen().menuItems[3][3]);
        row(9);
        press(FIRE);
        assertEquals(0, screen().menuItems[6][3]);
        value(2, 1);
        value(3, 3);
        value(4, 3);
        value(6, 1);
        row(10);
        press(FIRE);
        assertEquals(47, screen().screenId);
        press(FIRE);
        assertEquals(0, screen().setupPage);
        assertEquals(-1, Career.parkingRule());
        assertEquals(2000, Career.startMoney());
        assertEquals(400, Career.getGoBonus());
        assertEquals(2, Career.timeLimit());
        row(9);
        press(FIRE);
        value(4, 0);
        press(EmulatorHarness.CLEAR);
        assertEquals(0, screen().setupPage);
        assertEquals(400, Career.getGoBonus());
        start();
        assertEquals(2000, Career.getPlayer(0).money);
        assertEquals(2000, Career.getPlayer(1).money);
        assertEquals(2000, savedInt(8));
    }

    /** Job 8: every seat rolls, totals differ, the highest starts; the new game is saved at once. */
    @Test
    public void orderRollStartsTheHighestAndSaves() throws Exception
    {
        newGame();
        seats(HUMAN, NONE, HUMAN, HUMAN);
        row(0);
        press(FIRE);
        assertEquals(2, screen().setupPage);
        int[][] rows = screen().menuItems;
        int best = 0;
        for(int n = 0; n < 3; n++)
        {
            for(int m = 0; m < n; m++)
                assertTrue(rows[10 + n][0] + rows[10 + n][1] != rows[10 + m][0] + rows[10 + m][1]);
            if(rows[10 + n][0] + rows[10 + n][1] > rows[10 + best][0] + rows[10 + best][1])
                best = n;
        }
        press(FIRE);
        assertEquals(3, screen().setupPage);
        press(FIRE);
        waitForScreen(13);
        assertEquals(best, Career.getCurrentIndex());
        assertEquals(1, savedInt(0));
        assertEquals(3, savedInt(1));
        assertEquals(best, savedInt(2));
    }

    /** Job 9: after a restart the main menu offers "Continue", which resumes the saved turn. */
    @Test
    public void continueResumesTheSavedGame() throws Exception
    {
        mainMenu();
        assertFalse("no save, no Continue", firstMenuOffersContinue.booleanValue());
        game(HUMAN, NORMAL, NONE, NONE);
        press(FIRE);
        play(13, true);
        int seat = Career.getCurrentIndex(), square = Career.getCurrentPlayer().position, money = Career.getCurrentPlayer().money;
        String menu = Arrays.toString(ids(screen().dialog));
        synchronized(EmulatorHarness.lock())
        {
            // the phone is switched off and on: the game in memory is gone, the start reads the save
            Career.newGame();
            assertTrue(GameCanvas.loadGame());
        }
        mainMenu();
        choose(screen().overlayMenu, 13, RIGHT);
        waitForScreen(13);
        assertEquals(seat, Career.getCurrentIndex());
        assertEquals(square, Career.getCurrentPlayer().position);
        assertEquals(money, Career.getCurrentPlayer().money);
        assertEquals(menu, Arrays.toString(ids(screen().dialog)));
    }

    /** Job 23: a debt is paid by mortgaging; a debt beyond all assets makes the seat bankrupt to its creditor. */
    @Test
    public void raiseMoneyOrGoBankrupt() throws Exception
    {
        game(HUMAN, EASY, NONE, NONE);
        PlayerSlot human = Career.getPlayer(0), cpu = Career.getPlayer(1);
        synchronized(EmulatorHarness.lock())
        {
            human.position = 1;
            Career.buySquare(human, true);
            human.position = 3;
            Career.buySquare(human, true);
            Career.transfer(0, 1, human.money + 40, 4, false);
        }
        int cpuMoney = cpu.money;
        reopenTurnMenu();
        choose(screen().dialog, 27, DOWN);
        choose(screen().dialog, 28, DOWN);
        waitForScreen(33);
        assertTrue(shows(screen().dialog, 248));
        press(FIRE);
        play(13, true);
        assertFalse(human.isInDebt());
        assertEquals(cpuMoney + 40, cpu.money);
        assertTrue(Career.isMortgaged(1) || Career.isMortgaged(3));
        synchronized(EmulatorHarness.lock())
        {
            Career.transfer(0, 1, human.money + 1000, 4, false);
        }
        reopenTurnMenu();
        choose(screen().dialog, 27, DOWN);
        choose(screen().dialog, 28, DOWN);
        assertTrue(shows(screen().dialog, 240));
        press(FIRE);
        play(13, true);
        choose(screen().dialog, 1, UP);
        assertTrue(shows(screen().dialog, 113));
        choose(screen().dialog, 25, DOWN);
        play(36, true);
        assertTrue(shows(screen().dialog, 246));
        assertTrue(human.bankrupt);
        assertEquals(1, Career.getOwner(1));
        assertEquals(1, Career.getOwner(3));
    }

    /** Job 24: ending a turn hands over to the next human with "pass the phone", and saves. */
    @Test
    public void endTurnHandsThePhoneOver() throws Exception
    {
        game(HUMAN, HUMAN, NONE, NONE);
        int first = endTurn();
        play(35, true);
        assertTrue(shows(screen().dialog, 174));
        press(FIRE);
        play(13, true);
        assertEquals(1 - first, Career.getCurrentIndex());
        assertEquals(1 - first, savedInt(2));
    }

    /** Job 26: the last seat left wins; the statistics are counted and kept in the settings. */
    @Test
    public void gameOverShowsTheWinnerAndKeepsStatistics() throws Exception
    {
        game(HUMAN, HARD, NONE, NONE);
        int played = Career.getStatistic(-3), humanWins = Career.getStatistic(-2), againstHard = Career.getStatistic(2);
        synchronized(EmulatorHarness.lock())
        {
            Career.declareBankrupt(Career.getPlayer(1));
        }
        endTurn();
        play(38, true);
        assertTrue(shows(screen().dialog, 69));
        assertTrue(((Vector) EmulatorHarness.field(screen().dialog, "texts")).contains(screen().getPlayerName().toString()));
        assertEquals(0, Career.getCurrentIndex());
        DataInputStream settings = new DataInputStream(new ByteArrayInputStream(Utils.loadFile("settings.dat", 1)));
        settings.skipBytes(8);
        assertEquals(humanWins + 1, settings.readInt());
        assertEquals(played + 1, settings.readInt());
        settings.skipBytes(20 + 16);
        assertEquals(againstHard + 1, settings.readInt());
        press(FIRE);
        waitForScreen(2);
        assertFalse(offers(screen().overlayMenu, 13));
    }

    /** Job 22: a computer refuses a square for nothing, then takes money and a release card for it. */
    @Test
    public void tradeWithAComputer() throws Exception
    {
        game(HUMAN, EASY, NONE, NONE);
        PlayerSlot human = Career.getPlayer(0), cpu = Career.getPlayer(1);
        synchronized(EmulatorHarness.lock())
        {
            int pos = cpu.position;
            cpu.position = 1;
            Career.buySquare(cpu, true);
            cpu.position = pos;
            // a computer that moved first may have bought the other square of the group, which it keeps whole
            ((int[]) EmulatorHarness.field(Career.class, "owners"))[3] = -1;
            human.jailCards[0] = true;
        }
        int humanMoney = human.money, cpuMoney = cpu.money;
        choose(screen().dialog, 4, DOWN);
        assertEquals(23, screen().screenId);
        press(DOWN);
        cursor(41, new int[] {RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT});
        press(FIRE);
        cursor(0, new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, LEFT, LEFT, DOWN, DOWN});
        press(FIRE);
        choose(screen().dialog, 30, DOWN);
        assertTrue(shows(screen().dialog, 186));
        press(FIRE);
        for(int i = 0; i < 10 && screen().turnPhase != 1; i++)
            press(UP);
        for(int i = 0; i < 30; i++)
            press(RIGHT);
        press(DOWN);
        cursor(7, new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, LEFT, LEFT});
        press(FIRE);
        cursor(0, new int[] {DOWN, DOWN});
        press(FIRE);
        choose(screen().dialog, 30, DOWN);
        assertTrue(shows(screen().dialog, 185));
        press(FIRE);
        waitForScreen(13);
        assertEquals(0, Career.getOwner(1));
        assertEquals(humanMoney - 150, human.money);
        assertEquals(cpuMoney + 150, cpu.money);
        assertTrue(cpu.hasJailCard(0));
        assertFalse(human.hasJailCard(0));
    }

    /**
     * Taps the middle of a touch region, the way the phone reports a tap, once the screen has drawn
     * it at the same place twice (so not while it slides in).
     */
    static void tap(final int region) throws Exception
    {
        final HitRegion r = GameCanvas.hitRegions[region];
        String last = "";
        for(int i = 0; i < 50; i++)
        {
            r.id = -1;
            EmulatorHarness.waitFor(new EmulatorHarness.Condition()
            {
                public boolean holds()
                {
                    return r.id == region;
                }
            }, 5000);
            String now = r.left + "," + r.top + "," + r.right + "," + r.bottom;
            if(now.equals(last))
                break;
            last = now;
            Thread.sleep(40);
        }
        // under the lock, as the phone's event thread never runs while a frame is painted
        synchronized(EmulatorHarness.lock())
        {
            GameCanvas.instance.pointerPressed((r.left + r.right) / 2, (r.top + r.bottom) / 2);
        }
        synchronized(EmulatorHarness.lock())
        {
            GameCanvas.instance.pointerReleased((r.left + r.right) / 2, (r.top + r.bottom) / 2);
        }
        EmulatorHarness.drain();
    }

    /** Job 27: taps on set-up rows, arrows, soft keys, menu rows, board squares and trade cells. */
    @Test
    public void touchActsAsTheKeys() throws Exception
    {
        newGame();
        seats(HUMAN, HUMAN, NONE, NONE);
        tap(8 + 3);
        assertEquals(3, screen().selectedRow);
        assertEquals(EASY, screen().menuItems[3][3]);
        row(9);
        press(FIRE);
        int bonus = screen().menuItems[4][3];
        row(4);
        tap(3);
        assertEquals(bonus - 1, screen().menuItems[4][3]);
        tap(2);
        assertEquals(0, screen().setupPage);
        start();
        play(13, true);
        synchronized(EmulatorHarness.lock())
        {
            PlayerSlot cpu = Career.getPlayer(1);
            cpu.position = 1;
            Career.buySquare(cpu, true);
        }
        tap(9 + indexOf(screen().dialog, 5));
        assertEquals(24, screen().screenId);
        tap(28 + 1);
        assertEquals(1, screen().selectedItem);
        assertTrue(offers(screen().dialog, 8));
        for(int i = 0; i < 5 && screen().screenId != 13; i++)
            press(EmulatorHarness.CLEAR);
        tap(9 + indexOf(screen().dialog, 4));
        assertEquals(23, screen().screenId);
        press(DOWN);
        tap(28 + 40 + 1);
        assertTrue(Career.isSelectedForTrade(1));
    }
}
