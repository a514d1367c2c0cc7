package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rectangles (frames) of one image played as timed animations. The data resource has one record
 * a line:
 *   frame x y w h [offsetX offsetY]         frames numbered 0, 1, 2... in file order
 *   anim loop|once frame:ms [frame:ms ...]  animations numbered 0, 1, 2... in file order
 * Animation -1 shows nothing.
 */
public class Sprite
{
    /** The playing time in ms within the current animation. */
    public int time;
    public int animation = -1;
    private Image image;
    /** Six ints a frame: x, y, width, height, offsetX, offsetY. */
    private int[] frames;
    /** For each animation, pairs of frame number and duration in ms. */
    private int[][] steps;
    private boolean[] looped;
    private int[] durations;
    private static Rect box = new Rect();

    Sprite(Image image, String data)
    {
        this.image = image;
        Vector frameList = new Vector();
        Vector animList = new Vector();
        Vector lines = Utils.split(data, '\n');
        for(int i = 0; i < lines.size(); i++)
        {
            String line = ((String) lines.elementAt(i)).trim();
            if(line.startsWith("frame ") || line.startsWith("anim "))
            {
                Vector words = new Vector();
                Vector parts = Utils.split(line, ' ');
                for(int j = 0; j < parts.size(); j++)
                {
                    String part = ((String) parts.elementAt(j)).trim();
                    if(part.length() > 0)
                        words.addElement(part);
                }
                if(line.startsWith("frame "))
                    frameList.addElement(words);
                else
                    animList.addElement(words);
            }
        }

        frames = new int[frameList.size() * 6];
        for(int f = 0; f < frameList.size(); f++)
        {
            Vector words = (Vector) frameList.elementAt(f);
            for(int k = 1; k < words.size() && k <= 6; k++)
                frames[f * 6 + k - 1] = Integer.parseInt((String) words.elementAt(k));
        }

        int count = animList.size();
        steps = new int[count][];
        looped = new boolean[count];
        durations = new int[count];
        for(int a = 0; a < count; a++)
        {
            Vector words = (Vector) animList.elementAt(a);
            looped[a] = "loop".equals(words.elementAt(1));
            steps[a] = new int[(words.size() - 2) * 2];
            for(int k = 2; k < words.size(); k++)
            {
                String step = (String) words.elementAt(k);
                int colon = step.indexOf(':');
                steps[a][(k - 2) * 2] = Integer.parseInt(step.substring(0, colon));
                steps[a][(k - 2) * 2 + 1] = Integer.parseInt(step.substring(colon + 1));
                durations[a] += steps[a][(k - 2) * 2 + 1];
            }
        }
    }

    /**
     * Selects animation a (-1 for none) from its start.
     */
    public void setAnimation(int a)
    {
        animation = a;
        time = 0;
    }

    public void startAnimation(int a, int ms)
    {
        setAnimation(a);
        setTime(ms);
    }

    /**
     * Moves to ms within the current animation: a negative time counts as 0, a looped animation
     * wraps round its duration, and any other stops at its end, showing its last frame.
     */
    public void setTime(int ms)
    {
        int duration = getDuration();
        if(ms < 0)
            ms = 0;
        if(isLooped() && duration > 0)
            ms %= duration;
        else if(ms > duration)
            ms = duration;
        time = ms;
    }

    public int getDuration()
    {
        return getAnimationDuration(animation);
    }

    public int getAnimationDuration(int a)
    {
        return a < 0 ? 0 : durations[a];
    }

    public boolean isLooped()
    {
        return animation >= 0 && looped[animation];
    }

    public boolean isFinished()
    {
        return !isLooped() && time >= getDuration();
    }

    /**
     * The number of the frame shown at the current time, or -1 when no animation is selected.
     */
    private int currentFrame()
    {
        if(animation < 0)
            return -1;
        int[] s = steps[animation];
        int end = 0;
        for(int i = 0; i < s.length - 2; i += 2)
        {
            end += s[i + 1];
            if(time < end)
                return s[i];
        }
        return s[s.length - 2];
    }

    private int frameValue(int index)
    {
        int f = currentFrame();
        return f < 0 ? 0 : frames[f * 6 + index];
    }

    public int getWidth()
    {
        return frameValue(2);
    }

    public int getHeight()
    {
        return frameValue(3);
    }

    /**
     * The placement offset of the frame shown. draw does not add it: callers do.
     */
    public int getOffsetX()
    {
        return frameValue(4);
    }

    public int getOffsetY()
    {
        return frameValue(5);
    }

    /**
     * Draws the frame shown with its top-left corner at (x, y) of g's origin. Returns whether the
     * frame's box meets g's clip (nothing is drawn otherwise).
     */
    public boolean draw(Painter g, int x, int y)
    {
        return drawWithMode(g, x, y, 0);
    }

    /**
     * Selects animation a, as setAnimation does, and draws it.
     */
    public boolean drawFrame(int a, Painter g, int x, int y)
    {
        setAnimation(a);
        return draw(g, x, y);
    }

    /**
     * As draw; bit 31 of mode mirrors the frame left to right.
     */
    public boolean drawWithMode(Painter g, int x, int y, int mode)
    {
        int f = currentFrame();
        if(f < 0)
            return false;
        box.set(x + g.translateX, y + g.translateY, frames[f * 6 + 2], frames[f * 6 + 3]);
        if(!box.intersects(g.clip))
            return false;
        g.graphics.drawRegion(image, frames[f * 6], frames[f * 6 + 1], box.width, box.height,
            (mode & 0x80000000) != 0 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0,
            box.x, box.y, Graphics.TOP | Graphics.LEFT);
        return true;
    }

    /**
     * Drops the image and the frame data.
     */
    public void release()
    {
        image = null;
        frames = null;
        steps = null;
    }
}
