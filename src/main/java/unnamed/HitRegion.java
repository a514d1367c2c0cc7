package unnamed;

/**
 * A touch area of the canvas, stored as its edges. It is active only while id holds the index
 * of its slot in GameCanvas.hitRegions.
 */
public class HitRegion
{
    public int id = -1;
    public int left, top, right, bottom;
}
