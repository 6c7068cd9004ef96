package unnamed;

/**
 * A placement from a level's data: its type, box, size, wave, parent and layer.
 */
public class Actor extends Entity
{
    public int typeId;
    public int boxX, boxY, boxWidth, boxHeight, width, height;
    public int wave, layer, depth;
    public Actor parent;

    public void init() {}
}
