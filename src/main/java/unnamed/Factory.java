package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the numbered resources packed in the jar: raw bytes, images, and images recoloured by a
 * palette.
 */
public final class Factory
{
    private Factory() {}

    /** The bytes of resource id, or null when the jar has none. */
    public static byte[] readBytes(int id)
    {
        // Numbered resources sit under /r/ in the jar.
        return readBytes("/r/" + id);
    }

    static byte[] readBytes(String path)
    {
        try
        {
            InputStream in = Factory.class.getResourceAsStream(path);
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        }
        catch (java.io.IOException e)
        {
            return null;
        }
    }

    public static Image loadImage(int id)
    {
        byte[] data = readBytes("/r/" + id + ".png");
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Image id with its colours mapped by palette paletteId: entries of six bytes, a source RGB
     * followed by the RGB that replaces it; alpha is kept.
     */
    public static Image loadImage(int id, int paletteId)
    {
        Image src = loadImage(id);
        byte[] pal = readBytes(paletteId);
        int w = src.getWidth(), h = src.getHeight();
        int[] rgb = new int[w * h];
        src.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++)
        {
            // p + 5 < length skips a trailing partial entry; the first matching entry wins.
            for (int p = 0; p + 5 < pal.length; p += 6)
            {
                // Alpha is masked off for the match and kept on the write.
                if ((rgb[i] & 0xffffff) == color(pal, p))
                {
                    rgb[i] = (rgb[i] & 0xff000000) | color(pal, p + 3);
                    break;
                }
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    private static int color(byte[] b, int at)
    {
        // & 0xff stops bytes above 127 turning negative.
        return ((b[at] & 0xff) << 16) | ((b[at + 1] & 0xff) << 8) | (b[at + 2] & 0xff);
    }
}
