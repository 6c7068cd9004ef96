package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A cached font: the font and the glyph image it was built from.
 */
public final class FontEntry
{
    public FontHandle font;
    public Image image;

    public FontEntry(FontHandle font, Image image)
    {
        this.font = font;
        this.image = image;
    }
}
