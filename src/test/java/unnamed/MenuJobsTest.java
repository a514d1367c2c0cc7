package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.CLEAR;
import static unnamed.EmulatorHarness.DOWN;
import static unnamed.EmulatorHarness.FIRE;
import static unnamed.EmulatorHarness.LEFT;
import static unnamed.EmulatorHarness.RIGHT;
import static unnamed.EmulatorHarness.UP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the start-up and the main menu, played in order on one fresh phone (no settings):
 * start, language, sound, title, the menu and each of its screens, and last "more games", whose
 * link ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest
{
    static final int WAIT = 30000;

    @BeforeClass
    public static void start() throws Exception
    {
        EmulatorHarness.start();
    }

    static GameScreen screen() throws Exception
    {
        return EmulatorHarness.screen();
    }

    static void until(EmulatorHarness.Condition condition) throws Exception
    {
        EmulatorHarness.waitFor(condition, WAIT);
    }

    static void press(int key, int times) throws Exception
    {
        for(int i = 0; i < times; i++)
            EmulatorHarness.press(key);
    }

    /** Presses the key and waits for the screen it must lead to. */
    static void go(int key, int screenId) throws Exception
    {
        EmulatorHarness.press(key);
        EmulatorHarness.waitForScreen(screenId, WAIT);
    }

    /** The settings record as the phone keeps it, positioned after its two header ints. */
    static DataInputStream settings() throws Exception
    {
        byte[] data;
        synchronized(EmulatorHarness.lock())
        {
            data = Utils.loadFile("settings.dat", 1);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        assertEquals(21074, in.readInt());
        assertEquals(258, in.readInt());
        return in;
    }

    /** Int n of the saved settings: 0 games won, 1 played, 2 theme, ..., 13 language. */
    static int savedInt(int index) throws Exception
    {
        DataInputStream in = settings();
        in.skipBytes(index * 4);
        return in.readInt();
    }

    static boolean savedToggle(int index) throws Exception
    {
        DataInputStream in = settings();
        in.skipBytes(14 * 4 + index);
        return in.readBoolean();
    }

    /** Entry n of a dialog, as built (before wrapping). */
    static String entry(Dialog dialog, int n) throws Exception
    {
        return String.valueOf(((Vector) EmulatorHarness.field(dialog, "fullTexts")).elementAt(n));
    }

    /** The lines the screen's text panel shows, each followed by '|'. */
    static String listed() throws Exception
    {
        Text[] lines = (Text[]) EmulatorHarness.field(screen().menuList, "lines");
        StringBuffer all = new StringBuffer();
        for(int i = 0; i < lines.length; i++)
            all.append(lines[i]).append('|');
        return all.toString();
    }

    static String text(int id)
    {
        return GameCanvas.loadText(id).toString();
    }

    static String selectedEntry() throws Exception
    {
        return String.valueOf(screen().overlayMenu.getSelectedText());
    }

    static void waitForLabel(int label, int ms) throws Exception
    {
        EmulatorHarness.waitFor(() -> ((Integer) EmulatorHarness.field(screen(), "leftLabel")).intValue() == label, ms);
    }

    /** From the main menu: turns the carousel to the entry with the given text and selects it. */
    static void openEntry(int textId, int screenId) throws Exception
    {
        EmulatorHarness.waitForScreen(2, WAIT);
        for(int i = 0; i < 9 && !text(textId).equals(selectedEntry()); i++)
        {
            String before = selectedEntry();
            EmulatorHarness.press(RIGHT);
            until(() -> !before.equals(selectedEntry()));
        }
        go(FIRE, screenId);
    }

    /** Start-up on a fresh phone the quick way: English, sound off, title, main menu. */
    static void toMainMenu() throws Exception
    {
        EmulatorHarness.waitForScreen(44, 60000);
        go(FIRE, 0);
        press(DOWN, 1);
        go(FIRE, 1);
        waitForLabel(283, 60000);
        go(FIRE, 2);
    }

    @Test
    public void job01StartLoadsAndAsksForTheLanguage() throws Exception
    {
        // A fresh phone: the settings are created, all load steps run (the last makes the board
        // renderer), then the list of both languages, as none is saved yet.
        EmulatorHarness.waitForScreen(44, 60000);
        assertNotNull(screen().animator);
        assertEquals(-1, savedInt(13));
        assertEquals("Deutsch", entry(screen().overlayMenu, 2));
    }

    @Test
    public void job02LanguageChosenAtFirstStartIsSaved() throws Exception
    {
        press(DOWN, 1);
        go(FIRE, 0);
        assertEquals("Mit Ton spielen?", text(110));
        assertEquals(1, savedInt(13));
        // with a language chosen, loading the languages again does not ask for one
        synchronized(EmulatorHarness.lock())
        {
            assertFalse(GameCanvas.loadLanguages());
        }
    }

    @Test
    public void job03SoundQuestionSavesTheAnswer() throws Exception
    {
        press(DOWN, 1);
        go(FIRE, 1);
        assertFalse(GameCanvas.toggles[0]);
        assertFalse(savedToggle(0));
    }

    @Test
    public void job04TitleWaitsThenFireOpensTheMenu() throws Exception
    {
        EmulatorHarness.press(FIRE);
        assertEquals(1, screen().screenId);
        // "press a key" shows once the title has settled (the label 283 comes with it)
        waitForLabel(283, 60000);
        go(FIRE, 2);
    }

    @Test
    public void job05MainMenuOpensEachEntryAndBackAsksToExit() throws Exception
    {
        int[][] entries = {{39, 7}, {42, 70}, {40, 3}, {41, 42}, {43, 4}, {44, 5}};
        for(int i = 0; i < entries.length; i++)
        {
            openEntry(entries[i][0], entries[i][1]);
            go(CLEAR, 2);
        }
        EmulatorHarness.press(CLEAR);
        until(() -> screen().dialogOpen);
        assertEquals(text(115), entry(screen().dialog, 1));
        go(CLEAR, 2);
        assertFalse(screen().dialogOpen);
    }

    @Test
    public void job26StatisticsListsWhatTheSettingsKeep() throws Exception
    {
        synchronized(EmulatorHarness.lock())
        {
            GameCanvas.gamesPlayed = 4;
            GameCanvas.gamesWon = 1;
            GameCanvas.computerWinsByLevel[2] = 3;
        }
        openEntry(42, 70);
        String list = listed();
        assertTrue(list, list.startsWith(text(162) + "|-- 4|" + text(163) + "|-- 1|"));
        assertTrue(list, list.indexOf("|-- 25|") > 0);
        assertTrue(list, list.endsWith("|-- 3|"));
        go(CLEAR, 2);
    }

    @Test
    public void job28OptionsChangeAndSaveTheSettings() throws Exception
    {
        openEntry(40, 3);
        press(RIGHT, 1);
        until(() -> savedToggle(0));
        // animation level "some"; then reset statistics, which asks first (Yes preselected)
        press(DOWN, 1);
        press(LEFT, 1);
        press(DOWN, 1);
        EmulatorHarness.press(FIRE);
        until(() -> screen().dialogOpen);
        EmulatorHarness.press(FIRE);
        until(() -> savedInt(1) == 0);
        press(DOWN, 1);
        go(FIRE, 44);
        press(UP, 1);
        go(FIRE, 3);
        assertEquals("Options", text(40));
        // with sound on, the menu music is started once and not again on the following frames
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log));
        try
        {
            go(CLEAR, 2);
            Thread.sleep(500);
        }
        finally
        {
            System.setOut(out);
        }
        assertEquals(1, log.toString().split("playinf the music", -1).length - 1);
        assertTrue(savedToggle(5));
        assertFalse(savedToggle(6));
        assertEquals(0, savedInt(13));
    }

    @Test
    public void job29ThemeChosenInOptionsIsSaved() throws Exception
    {
        openEntry(40, 3);
        press(UP, 1);
        go(FIRE, 47);
        press(RIGHT, 2);
        go(FIRE, 3);
        go(CLEAR, 2);
        assertEquals(2, MenuScreen.confirmedChoice);
        assertEquals(2, savedInt(2));
    }

    @Test
    public void job30HelpTopicsGoRound() throws Exception
    {
        openEntry(43, 4);
        String first = listed();
        // left from the first topic goes round to the seventh, whose placeholders are filled
        EmulatorHarness.press(LEFT);
        until(() -> !first.equals(listed()));
        String last = listed();
        assertTrue(last, last.startsWith(text(59).substring(0, 20)));
        assertEquals(-1, last.indexOf('{'));
        EmulatorHarness.press(RIGHT);
        until(() -> first.equals(listed()));
        go(CLEAR, 2);
    }

    @Test
    public void job31AboutShowsTheVersion() throws Exception
    {
        openEntry(44, 5);
        assertTrue(listed(), listed().endsWith("Version 1.0.0|"));
        go(CLEAR, 2);
    }

    @Test
    public void job35MoreGamesLinkGoesToTheBrowser() throws Exception
    {
        openEntry(41, 42);
        // "get it" on the first product, then Yes: the phone's browser gets the buy link
        press(FIRE, 2);
        until(() -> EmulatorHarness.lastPlatformRequest != null);
        assertEquals("http://localhost:8080/games/28182/buy", EmulatorHarness.lastPlatformRequest);
    }
}
