/*
 * Builds dialogs of its own on the running game's screen controller, reached through
 * EmulatorHarness, and drives them with phone key codes mapped the way the game's key loop maps
 * them. onAuctionScreen waits until the game shows a dialog, then takes the game lock and saves
 * four screen fields. It sets those fields for the answer, runs the test body on a new Dialog and
 * restores them in a finally block. The tests check that moving skips plain lines, that back
 * reports -2 and that an amount entry turns digit keys into its result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * A dialog of its own on the running game's screen controller. The screen is put on the auction
 * (28) for the moment of the answer, where onDialogResult only closes the dialog and sets
 * dialogAnswered, and everything is put back before the game loop sees it.
 */
public class DialogTest
{
    /**
     * Lets each test's checks run while the screen is in its altered state and the lock is held.
     */
    private interface Body
    {
        void run(GameScreen screen, Dialog dialog) throws Exception;
    }

    private static void onAuctionScreen(Body body) throws Exception
    {
        EmulatorHarness.start();
        // Waits up to 30 seconds for a screen other than 40 with a dialog.
        EmulatorHarness.waitFor(new EmulatorHarness.Condition()
        {
            public boolean holds() throws Exception
            {
                GameScreen s = EmulatorHarness.screen();
                return s != null && s.screenId != 40 && s.dialog != null;
            }
        }, 30000);
        // This is the same lock waitFor takes, so the game loop cannot run between the changes and
        // their restoring.
        synchronized(EmulatorHarness.lock())
        {
            GameScreen screen = EmulatorHarness.screen();
            // overlayPending is private and is reached by reflection; it is cleared for the body
            // and set back afterwards.
            Field pending = GameScreen.class.getDeclaredField("overlayPending");
            pending.setAccessible(true);
            boolean wasPending = pending.getBoolean(screen);
            int wasScreen = screen.screenId;
            boolean wasOpen = screen.dialogOpen;
            boolean wasRedraw = screen.dialogAnswered;
            pending.setBoolean(screen, false);
            screen.screenId = 28;
            screen.dialogOpen = true;
            screen.dialogAnswered = false;
            try
            {
                Dialog dialog = new Dialog(GameCanvas.instance, screen, null);
                dialog.initialize();
                body.run(screen, dialog);
            }
            finally
            {
                // The finally block restores the screen even when an assert fails, so later tests
                // and the game loop see the original values.
                pending.setBoolean(screen, wasPending);
                screen.screenId = wasScreen;
                screen.dialogOpen = wasOpen;
                screen.dialogAnswered = wasRedraw;
            }
        }
    }

    /** What the game's key loop hands a dialog for the phone key code. */
    private static void key(Dialog dialog, int code)
    {
        // mapKey packs two 16-bit values into one int; the high half and the low half become
        // keyPressed's two arguments.
        int mapped = Utils.mapKey(code);
        dialog.keyPressed(mapped >> 16 & 0xffff, mapped & 0xffff);
    }

    @Test
    public void movingSkipsPlainLinesAndFireReportsTheOptionsId() throws Exception
    {
        onAuctionScreen(new Body()
        {
            public void run(GameScreen screen, Dialog dialog)
            {
                dialog.addLine(110);
                dialog.addOption(87, 64);
                dialog.addLine(436);
                dialog.addLine(111);
                dialog.addOption(88, 65);
                dialog.layout();
                // Entries 0, 2 and 3 are plain lines and entries 1 and 4 are options, so one DOWN
                // is expected to land on entry 4, past the two lines, and fire then reports its id
                // 65.
                dialog.setSelected(0);
                key(dialog, EmulatorHarness.DOWN);
                assertEquals(4, dialog.selected);
                key(dialog, EmulatorHarness.FIRE);
                assertEquals(65, dialog.getSelected());
                assertTrue(screen.dialogAnswered);
                assertFalse(screen.dialogOpen);
                assertFalse(dialog.visible);
            }
        });
    }

    @Test
    public void backReportsMinusTwo() throws Exception
    {
        onAuctionScreen(new Body()
        {
            public void run(GameScreen screen, Dialog dialog)
            {
                dialog.addOption(87, 64);
                dialog.addOption(88, 65);
                dialog.layout();
                // The phone's clear key acts as back, which answers the dialog with -2 instead of
                // an option id.
                key(dialog, EmulatorHarness.CLEAR);
                assertEquals(-2, dialog.getSelected());
                assertTrue(screen.dialogAnswered);
            }
        });
    }

    @Test
    public void amountEntryTakesDigitsEvenOnNavigationKeys() throws Exception
    {
        onAuctionScreen(new Body()
        {
            public void run(GameScreen screen, Dialog dialog)
            {
                dialog.addEntry(436, -1, 2);
                dialog.addLine(206);
                dialog.addEntry(436, 0, 513);
                dialog.addOption(82, -2);
                dialog.layout();
                // The digits 2, 5 and 0 are typed into the amount entry, and fire reports the
                // number 250 as the result.
                dialog.setSelected(1);
                key(dialog, '2');
                key(dialog, '5');
                key(dialog, '0');
                key(dialog, EmulatorHarness.FIRE);
                assertEquals(250, dialog.getSelected());
                assertTrue(screen.dialogAnswered);
            }
        });
    }
}
