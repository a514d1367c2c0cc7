package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.CLEAR;
import static unnamed.EmulatorHarness.DOWN;
import static unnamed.EmulatorHarness.FIRE;
import static unnamed.EmulatorHarness.LEFT;
import static unnamed.EmulatorHarness.RIGHT;
import static unnamed.EmulatorHarness.RIGHT_SOFT;
import static unnamed.EmulatorHarness.UP;
import static unnamed.MenuJobsTest.entry;
import static unnamed.MenuJobsTest.go;
import static unnamed.MenuJobsTest.press;
import static unnamed.MenuJobsTest.screen;
import static unnamed.MenuJobsTest.text;
import static unnamed.MenuJobsTest.until;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs of a running game's pause menu and of an interruption by the phone, in a game of two
 * human seats; then the language change in a game, which leads to the main menu, and last the
 * exit from there, which ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseJobsTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        EmulatorHarness.start();
        MenuJobsTest.toMainMenu();
        MenuJobsTest.openEntry(39, 7);
        // seat 2 human, seats 3 and 4 empty, back up to "Start game", then through the order roll
        press(DOWN, 3);
        press(LEFT, 2);
        press(DOWN, 2);
        press(LEFT, 3);
        press(DOWN, 1);
        press(LEFT, 3);
        press(UP, 6);
        press(FIRE, 3);
        EmulatorHarness.waitForScreen(13, 60000);
    }

    /** Opens the pause menu with the soft key under "Menu" and picks its n-th option. */
    static void pauseAndPick(int option) throws Exception
    {
        EmulatorHarness.press(RIGHT_SOFT);
        until(() -> screen().overlayPending && screen().overlayActive);
        press(DOWN, option);
        EmulatorHarness.press(FIRE);
    }

    /** Leaves a screen opened from the pause menu: the menu again, over the turn. */
    static void backToPauseMenu(int key) throws Exception
    {
        EmulatorHarness.press(key);
        until(() -> screen().screenId == 13 && screen().overlayPending && screen().overlayActive);
    }

    @Test
    public void step1Job32RulesInForceAreShownReadOnly() throws Exception
    {
        synchronized(EmulatorHarness.lock())
        {
            Career.setStartMoney(2000);
        }
        pauseAndPick(4);
        EmulatorHarness.waitForScreen(8, MenuJobsTest.WAIT);
        assertEquals(3, screen().menuItems[3][3]);
        press(DOWN, 3);
        press(RIGHT, 1);
        backToPauseMenu(FIRE);
        assertEquals(3, screen().menuItems[3][3]);
        // resume
        EmulatorHarness.press(FIRE);
        until(() -> screen().screenId == 13 && !screen().overlayActive);
    }

    @Test
    public void step2Job34InterruptionStopsTheClockUntilFire() throws Exception
    {
        MIDletAccess phone = MIDletBridge.getMIDletAccess(GameCanvas.midlet);
        phone.pauseApp();
        until(() -> GameCanvas.paused);
        int stopped = Utils.currentTime();
        Thread.sleep(300);
        assertEquals(stopped, Utils.currentTime());
        phone.startApp();
        until(() -> Utils.currentTime() != stopped);
        // the overlay stays over the turn until fire
        assertEquals(text(8), entry(screen().pauseOverlay, 0));
        EmulatorHarness.press(DOWN);
        assertTrue(GameCanvas.paused);
        EmulatorHarness.press(FIRE);
        until(() -> !GameCanvas.paused);
        assertEquals(13, screen().screenId);
    }

    @Test
    public void step3Job33PauseMenuOpensItsScreensResumesAndQuits() throws Exception
    {
        int[] screens = {3, 4, 5};
        for(int i = 0; i < screens.length; i++)
        {
            pauseAndPick(1 + i);
            EmulatorHarness.waitForScreen(screens[i], MenuJobsTest.WAIT);
            backToPauseMenu(CLEAR);
            EmulatorHarness.press(FIRE);
            until(() -> !screen().overlayActive);
        }
        // quit asks first (Yes preselected); the main menu then offers to continue
        pauseAndPick(5);
        go(FIRE, 2);
        assertEquals(text(38), MenuJobsTest.selectedEntry());
    }

    @Test
    public void step4Job02LanguageChangeInAGameWarnsFirst() throws Exception
    {
        MenuJobsTest.openEntry(38, 13);
        pauseAndPick(1);
        EmulatorHarness.waitForScreen(3, MenuJobsTest.WAIT);
        press(DOWN, 2);
        go(FIRE, 45);
        go(FIRE, 44);
        press(DOWN, 1);
        go(FIRE, 2);
        assertFalse(screen().overlayActive);
        assertEquals("Optionen", text(40));
    }

    @Test
    public void step5Job36ExitSavesSettingsAndGameThenEnds() throws Exception
    {
        synchronized(EmulatorHarness.lock())
        {
            Utils.saveFile("monopoly_savegame.dat", 1, new byte[1]);
            GameCanvas.toggles[0] = true;
        }
        EmulatorHarness.press(CLEAR);
        until(() -> screen().dialogOpen);
        EmulatorHarness.press(FIRE);
        until(() -> ((Boolean) EmulatorHarness.field(GameCanvas.class, "stopped")).booleanValue());
        assertTrue(MenuJobsTest.savedToggle(0));
        byte[] save = Utils.loadFile("monopoly_savegame.dat", 1);
        assertEquals(4387, new DataInputStream(new ByteArrayInputStream(save)).readInt());
    }
}
