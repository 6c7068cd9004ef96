package unnamed;

import java.util.Vector;

/**
 * The screens below the current one, bottom first, and the dialog a level asked to show.
 */
public final class ScreenStack extends Vector<MenuScreen>
{
    /** Screen name that opens over the level as soon as its HUD is showing. */
    public String pendingDialog;

    /** The screen just below the current one, or null. */
    public MenuScreen peek()
    {
        // lastElement throws on an empty Vector, hence the check.
        return isEmpty() ? null : lastElement();
    }

    public void show(String name)
    {
        pendingDialog = name;
    }

    /** True while no screen is open over the level and none is waiting to. */
    public boolean isIdle()
    {
        // A pending dialog counts as open even before it is pushed.
        return isEmpty() && pendingDialog == null;
    }
}
