package unnamed;

/**
 * A rectangle given by its top-left corner and its size.
 */
public class Rect
{
    public int x, y, width, height;

    public void set(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Takes src moved in by dx on the left and right and by dy on the top and bottom; negative
     * values grow it. src may be this rect.
     */
    public void inset(Rect src, int dx, int dy)
    {
        x = src.x + dx;
        y = src.y + dy;
        width = src.width - 2 * dx;
        height = src.height - 2 * dy;
    }

    public void copy(Rect src)
    {
        x = src.x;
        y = src.y;
        width = src.width;
        height = src.height;
    }

    /**
     * True when the two rects share at least one pixel, so a rect of zero width or height never
     * intersects anything.
     */
    public boolean intersects(Rect r)
    {
        return width > 0 && height > 0 && r.width > 0 && r.height > 0
            && x < r.x + r.width && r.x < x + width && y < r.y + r.height && r.y < y + height;
    }

    /**
     * True when r lies wholly inside this rect.
     */
    public boolean contains(Rect r)
    {
        return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
    }
}
