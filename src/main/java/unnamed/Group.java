package unnamed;

import java.util.Vector;

/**
 * A placement that groups others: the enemies that defend it are its children.
 */
public final class Group extends Actor
{
    public Vector members = new Vector();

    /**
     * Only groups enter through add; members starts empty.
     */
    public void add(Group g)
    {
        members.addElement(g);
    }
}
