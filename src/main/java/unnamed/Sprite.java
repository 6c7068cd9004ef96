/*
 * Keeps a sprite id with two parallel lists, names and frames, that add fills in step so each name
 * shares its frame's index.
 */
package unnamed;

import java.util.Vector;

/**
 * A sprite resource and its named parts.
 */
public final class Sprite
{
    public int id;
    public Vector names = new Vector(), frames = new Vector();

    public Sprite(int id)
    {
        this.id = id;
    }

    public void add(String name, Frame frame)
    {
        names.addElement(name);
        frames.addElement(frame);
    }

    /**
     * Behaves exactly as add.
     */
    public void addFrame(String name, Frame frame)
    {
        add(name, frame);
    }
}
