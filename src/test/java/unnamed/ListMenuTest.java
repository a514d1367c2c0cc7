/*
 * Builds a list menu over the emulator's first font, in an area two font lines high, and checks
 * that scrolling stops at both ends. It first waits until that font has a height, then holds the
 * harness lock while it touches shared GameCanvas state. It restores the previous scroller at the
 * end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ListMenuTest
{
    @Test
    public void scrollsWithinItsTextAndStopsAtBothEnds() throws Exception
    {
        EmulatorHarness.start();
        EmulatorHarness.waitFor(new EmulatorHarness.Condition()
        {
            public boolean holds() throws Exception
            {
                return GameCanvas.getFont(0) != null && GameCanvas.getFont(0).height > 0;
            }
        }, 30000);
        synchronized(EmulatorHarness.lock())
        {
            ListMenu before = GameCanvas.scroller;
            try
            {
                Font font = GameCanvas.getFont(0);
                Rect area = new Rect();
                area.set(0, 0, 200, font.height * 2);
                ListMenu list = new ListMenu(EmulatorHarness.screen());
                list.setup(font, new Text("one|two|three|four|five"), area, null, null, 0);
                assertSame(list, GameCanvas.scroller);
                list.scrollUp();
                assertEquals(0, list.firstLine);
                for(int i = 0; i < 10; i++)
                    list.scrollDown();
                // Ten presses down stop at 3, which is five entries minus the two visible lines.
                assertEquals(3, list.firstLine);
                list.scrollUp();
                assertEquals(2, list.firstLine);
            }
            finally
            {
                // Setup made this list the shared scroller, so the earlier one is put back even if
                // an assert fails.
                GameCanvas.scroller = before;
            }
        }
    }
}
