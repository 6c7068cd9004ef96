package unnamed;

/**
 * A key event: key is the game's key bit and action is 0 on press, 1 on release.
 */
public final class InputEvent
{
    public int key;
    public int keyCode;
    public int action;

    public InputEvent(int key, int action)
    {
        // keyCode starts equal to the game key bit.
        this.key = this.keyCode = key;
        this.action = action;
    }
}
