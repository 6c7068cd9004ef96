package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image loaded for a level.
 */
public final class GameImage
{
    /**
     * Public and mutable, so the wrapped image can be replaced after construction.
     */
    public Image image;

    public GameImage(Image image)
    {
        this.image = image;
    }
}
