/*
 * Checks how a sprite maps a time onto an animation's frames, with the frames told apart only by
 * width.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Timing only, so the sprite needs no image.
 */
public class SpriteTest
{
    /**
     * Frame 0 is 10 wide and frame 1 is 20 wide. "loop" lasts 100 + 100 = 200 and "once" lasts 100
     * + 50 = 150.
     */
    private final Sprite sprite = new Sprite(null,
        "# widths tell the frames apart\nframe 0 0 10 4\nframe 10 0 20 4\nanim loop 0:100 1:100\nanim once 0:100 1:50\n");

    @Test
    public void loopedAnimationWrapsRoundItsDuration()
    {
        sprite.setAnimation(0);
        // 450 wraps to 450 - 2 × 200 = 50, which falls inside frame 0.
        sprite.setTime(450);
        assertEquals(50, sprite.time);
        assertEquals(10, sprite.getWidth());
    }

    @Test
    public void onceAnimationHoldsItsLastFrameAtTheEnd()
    {
        sprite.setAnimation(1);
        sprite.setTime(1000);
        assertEquals(150, sprite.time);
        assertTrue(sprite.isFinished());
        assertEquals(20, sprite.getWidth());
    }
}
