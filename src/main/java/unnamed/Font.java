package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the three font slots. It writes with the phone's own font, in the size and style that
 * the slot's data resource names and in the colour of the slot's one-colour image.
 */
public class Font
{
    public int height;
    private int color;
    private javax.microedition.lcdui.Font face;

    /**
     * The slot number (0 to 2) needs no keeping: configure gives the slot all it uses.
     */
    public Font(int slot)
    {
    }

    /**
     * Reads the colour from the image imageId (every pixel has it) and the size and style from
     * the text resource dataId, for example "size=medium style=bold". The third argument (1 for
     * every slot) is not needed with the phone's font; the flag goes to the image loader.
     */
    public void configure(int imageId, int dataId, int p3, boolean flag)
    {
        Image image = Utils.loadImage(imageId, flag);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        color = pixel[0] & 0xffffff;

        int size = javax.microedition.lcdui.Font.SIZE_MEDIUM;
        int style = javax.microedition.lcdui.Font.STYLE_PLAIN;
        Vector words = Utils.split(Utils.loadString(dataId).trim(), ' ');
        for(int i = 0; i < words.size(); i++)
        {
            String word = ((String) words.elementAt(i)).trim();
            if(word.equals("size=small"))
                size = javax.microedition.lcdui.Font.SIZE_SMALL;
            else if(word.equals("size=large"))
                size = javax.microedition.lcdui.Font.SIZE_LARGE;
            else if(word.equals("style=bold"))
                style = javax.microedition.lcdui.Font.STYLE_BOLD;
        }
        face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        height = face.getHeight();
    }

    /**
     * Writes t on one line with its top-left corner at (x, y) of g's origin, inside g's clip. A
     * null text writes nothing.
     */
    public void drawText(Painter g, Text t, int x, int y)
    {
        if(t == null)
            return;
        g.graphics.setFont(face);
        g.graphics.setColor(color);
        g.graphics.drawChars(t.chars, 0, t.length, x + g.translateX, y + g.translateY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The width of t in pixels, 0 for null.
     */
    public int stringWidth(Text t)
    {
        if(t == null)
            return 0;
        return face.charsWidth(t.chars, 0, t.length);
    }
}
