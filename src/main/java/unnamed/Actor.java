package unnamed;

/**
 * A placement from a level's data: its type, box, size, wave, parent and layer. A placement's
 * position and box are fixed point and its width and height pixels; an enemy's or the player's
 * hit box is in pixels from its position.
 */
public class Actor extends Entity
{
    public int typeId;
    public int boxX, boxY, boxWidth, boxHeight, width, height;
    public int wave, layer, depth;
    public Actor parent;

    public void init() {}

    /** True when pixel x, y lies within margin pixels of the hit box. */
    public boolean contains(int x, int y, int margin)
    {
        // The position is fixed point, so it is shifted to pixels before the pixel box offset is
        // added; margin widens every side.
        int left = GameEngine.toInt(position.x) + boxX - margin, top = GameEngine.toInt(position.y) + boxY - margin;
        // Right and bottom edges are exclusive: with left 10, width 20 and margin 0, x 30 misses.
        return x >= left && y >= top && x < left + boxWidth + 2 * margin && y < top + boxHeight + 2 * margin;
    }
}
