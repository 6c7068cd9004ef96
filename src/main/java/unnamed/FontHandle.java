package unnamed;

/**
 * Holds a bitmap font built by TextResources.loadFont.
 */
public final class FontHandle
{
    public TextResources handle;

    public FontHandle(TextResources handle)
    {
        this.handle = handle;
    }
}
