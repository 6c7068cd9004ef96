package unnamed;

import java.util.Vector;

/**
 * The child widgets of a widget, in drawing order, also found by name.
 */
public final class WidgetList extends Vector<Widget>
{
    /** The first child named name, or null. */
    public Widget get(String name)
    {
        for (int i = 0; i < size(); i++)
            if (elementAt(i).name.equals(name))
                return elementAt(i);
        return null;
    }

    public boolean containsKey(String name)
    {
        return get(name) != null;
    }
}
