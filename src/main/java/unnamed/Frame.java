package unnamed;

/**
 * One part of a sprite: its image resource and its frame data resource.
 */
public final class Frame
{
    public int imageId, dataId;

    public Frame(int imageId, int dataId)
    {
        this.imageId = imageId;
        this.dataId = dataId;
    }
}
