package unnamed;

/**
 * Loads a level's images through Factory.
 */
public final class ImageFactory
{
    /**
     * Only static use; no instances.
     */
    private ImageFactory() {}

    public static GameImage createImage(int id)
    {
        return new GameImage(Factory.loadImage(id));
    }
}
