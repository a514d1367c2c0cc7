package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UtilsTest
{
    @Test
    public void clockStandsStillWhileSuspended() throws Exception
    {
        // under the loop's lock, so that a game started by another test cannot pause or resume
        synchronized(EmulatorHarness.lock())
        {
            Utils.suspendTimer();
            int stopped = Utils.currentTime();
            Thread.sleep(200);
            assertEquals(stopped, Utils.currentTime());
            Utils.resumeTimer();
            Utils.tick();
            int resumed = Utils.pollKey();
            // the 200 ms of the pause do not count, and pollKey is on the clock of currentTime
            assertTrue(resumed - stopped >= 0 && resumed - stopped < 150);
            assertTrue(Utils.currentTime() - resumed < 150);
            assertFalse(Utils.wasSuspended());
        }
    }

    @Test
    public void keysArePackedAsCodeAndAction() throws Exception
    {
        // the arrow keys (-1 is up here) go through the canvas's game actions
        EmulatorHarness.start();
        int[][] keys = {{-6, 17}, {-7, 18}, {-8, 13}, {Canvas.KEY_NUM5, 14}, {-1, 2}, {Canvas.KEY_NUM1, 0}};
        for(int i = 0; i < keys.length; i++)
            assertEquals("key " + keys[i][0], (keys[i][0] & 0x7fff) << 16 | keys[i][1], Utils.mapKey(keys[i][0]));
    }

    @Test
    public void savedRecordIsReadBackAndOverwritten() throws Exception
    {
        EmulatorHarness.start();
        assertEquals(1, Utils.saveFile("utils-test.dat", 1, new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, Utils.loadFile("utils-test.dat", 1));
        assertEquals(1, Utils.saveFile("utils-test.dat", 1, new byte[] {4}));
        assertArrayEquals(new byte[] {4}, Utils.loadFile("utils-test.dat", 1));
    }

    @Test
    public void missingStoreReadsAsNull() throws Exception
    {
        EmulatorHarness.start();
        assertNull(Utils.loadFile("utils-test-missing.dat", 1));
    }
}
