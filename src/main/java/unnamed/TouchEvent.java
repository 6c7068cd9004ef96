package unnamed;

/**
 * A pointer event: kind 0 press, 1 drag, 2 release, at screen coordinates x and y.
 */
public final class TouchEvent
{
    public int kind;
    public int x;
    public int y;

    /**
     * Values are stored as given; no range is checked.
     */
    public TouchEvent(int kind, int x, int y)
    {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }
}
