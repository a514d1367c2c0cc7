package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on an lcdui Graphics with the colour passed to each call. The origin set by translate is
 * added to every position here; the lcdui Graphics itself is never translated, so its clip and
 * the clip field are both in absolute coordinates. Sprite and Font draw on graphics directly and
 * add translateX and translateY themselves.
 */
public class Painter
{
    public Graphics graphics;
    public int width, height;
    public Rect clip = new Rect();
    public int translateX, translateY;
    /** Saved states, six ints each: clip x, y, width, height, then the origin. */
    private int[] saved = new int[6 * 8];
    private int savedCount;

    public Painter(Graphics graphics, int width, int height)
    {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        setClip(0, 0, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2, int rgb)
    {
        graphics.setColor(rgb);
        graphics.drawLine(x1 + translateX, y1 + translateY, x2 + translateX, y2 + translateY);
    }

    /**
     * The outline covers exactly the pixels of r, so its right column is r.x + r.width - 1.
     */
    public void drawRect(Rect r, int rgb)
    {
        graphics.setColor(rgb);
        graphics.drawRect(r.x + translateX, r.y + translateY, r.width - 1, r.height - 1);
    }

    /**
     * A null rect fills the whole surface.
     */
    public void fillRect(Rect r, int rgb)
    {
        if(r == null)
            fillRect(-translateX, -translateY, width, height, rgb);
        else
            fillRect(r.x, r.y, r.width, r.height, rgb);
    }

    public void fillRect(int x, int y, int width, int height, int rgb)
    {
        graphics.setColor(rgb);
        graphics.fillRect(x + translateX, y + translateY, width, height);
    }

    public void fillFramed(Rect r, int frameRgb, int fillRgb)
    {
        fillRect(r, fillRgb);
        drawRect(r, frameRgb);
    }

    /**
     * Replaces the clip.
     */
    public void setClip(int x, int y, int width, int height)
    {
        clip.set(x + translateX, y + translateY, width, height);
        applyClip();
    }

    /**
     * Narrows the clip to its overlap with r.
     */
    public void clipTo(Rect r)
    {
        int left = Math.max(clip.x, r.x + translateX);
        int top = Math.max(clip.y, r.y + translateY);
        int right = Math.min(clip.x + clip.width, r.x + translateX + r.width);
        int bottom = Math.min(clip.y + clip.height, r.y + translateY + r.height);
        clip.set(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        applyClip();
    }

    private void applyClip()
    {
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }

    /**
     * Pushes the clip and the origin; restore brings back the last ones pushed.
     */
    public void save()
    {
        if(savedCount == saved.length)
        {
            int[] grown = new int[saved.length * 2];
            System.arraycopy(saved, 0, grown, 0, saved.length);
            saved = grown;
        }
        saved[savedCount++] = clip.x;
        saved[savedCount++] = clip.y;
        saved[savedCount++] = clip.width;
        saved[savedCount++] = clip.height;
        saved[savedCount++] = translateX;
        saved[savedCount++] = translateY;
    }

    public void restore()
    {
        translateY = saved[--savedCount];
        translateX = saved[--savedCount];
        clip.height = saved[--savedCount];
        clip.width = saved[--savedCount];
        clip.y = saved[--savedCount];
        clip.x = saved[--savedCount];
        applyClip();
    }

    /**
     * Sets the origin to (x, y); unlike lcdui translate it does not add to the current one.
     */
    public void translate(int x, int y)
    {
        translateX = x;
        translateY = y;
    }

    /**
     * Starts a frame: the origin goes back to (0, 0) and the saved states are dropped. The clip
     * stays as it is.
     */
    public void flush()
    {
        savedCount = 0;
        translateX = 0;
        translateY = 0;
    }

    public void drawImage(Image image, int x, int y)
    {
        graphics.drawImage(image, x + translateX, y + translateY, Graphics.TOP | Graphics.LEFT);
    }
}
