package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The texts of the current language, read from the table /text/N.txt (one "id=text" a line), and,
 * as instances, the bitmap fonts that draw them.
 */
public final class TextResources
{
    /**
     * Empty until setLanguage, so every text is "" before then.
     */
    private static String[] table = new String[0];

    /** A font: its glyph sheet, the characters in sheet order, their x and width. */
    private Image sheet;
    private String chars;
    private int[] glyphX;
    private int[] glyphW;
    int height;

    private TextResources() {}

    public static void setLanguage(int lang)
    {
        String[] lines = split(utf8(Factory.readBytes("/text/" + lang + ".txt")), '\n');
        // Ids must be 0 to 511; a non-numeric id or one outside that throws before table is
        // replaced, leaving the old texts.
        String[] t = new String[512];
        for (int i = 0; i < lines.length; i++)
        {
            int eq = lines[i].indexOf('=');
            // eq > 0 skips lines without '=' or with an empty id; everything after the first '='
            // is the text, further '=' included.
            if (eq > 0)
                t[Integer.parseInt(lines[i].substring(0, eq).trim())] = lines[i].substring(eq + 1);
        }
        table = t;
    }

    /** Text id as a label; written into into when one is given. */
    public static TextLabel get(int id, TextLabel into)
    {
        // Missing or out-of-range ids give "" rather than null.
        String s = id >= 0 && id < table.length && table[id] != null ? table[id] : "";
        if (into == null)
            return new TextLabel(s);
        // Reusing into avoids a new label each call.
        into.set(s);
        return into;
    }

    public static TextLabel getText(int id, TextLabel into)
    {
        return get(id, into);
    }

    public static TextLabel text(int id, TextLabel into)
    {
        return get(id, into);
    }

    /**
     * Builds a font from its glyph sheet (one row of glyphs) and definition: the glyph height,
     * then the characters in sheet order, then their widths, one line each.
     */
    public static TextResources loadFont(Image sheet, byte[] def)
    {
        String[] lines = split(utf8(def), '\n');
        TextResources f = new TextResources();
        f.sheet = sheet;
        f.height = Integer.parseInt(lines[0].trim());
        // The character line is used as is, so a leading or trailing space counts as a glyph.
        f.chars = lines[1];
        String[] w = split(lines[2].trim(), ' ');
        f.glyphX = new int[w.length];
        f.glyphW = new int[w.length];
        // Glyphs sit side by side, each at the running sum of the widths before it; e.g. widths 5
        // 3 6 give x 0 5 8.
        for (int i = 0, x = 0; i < w.length; i++)
        {
            f.glyphX[i] = x;
            f.glyphW[i] = Integer.parseInt(w[i]);
            x += f.glyphW[i];
        }
        return f;
    }

    public int width(String s)
    {
        int w = 0;
        for (int i = 0; i < s.length(); i++)
            w += glyphWidth(s.charAt(i));
        return w;
    }

    private int glyphWidth(char c)
    {
        int g = chars.indexOf(c);
        // Characters not in the font take a third of the height, e.g. 4 for height 12, and draw
        // draws nothing for them.
        return g < 0 ? height / 3 : glyphW[g];
    }

    /** Draws s with its top left corner at x, y. */
    public void draw(Graphics g, String s, int x, int y)
    {
        for (int i = 0; i < s.length(); i++)
        {
            int c = chars.indexOf(s.charAt(i));
            if (c >= 0)
                g.drawRegion(sheet, glyphX[c], 0, glyphW[c], height, 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += glyphWidth(s.charAt(i));
        }
    }

    /** s broken into lines no wider than width, at spaces and at '|'. */
    public String[] wrap(String s, int width)
    {
        java.util.Vector out = new java.util.Vector();
        // '|' forces a break; each paragraph ends a line of its own, even an empty one.
        String[] paras = split(s, '|');
        for (int p = 0; p < paras.length; p++)
        {
            String line = "";
            String[] words = split(paras[p], ' ');
            for (int i = 0; i < words.length; i++)
            {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                // A line breaks only once it holds a word, so a word wider than width alone gets
                // its own line.
                if (line.length() > 0 && width(next) > width)
                {
                    out.addElement(line);
                    next = words[i];
                }
                line = next;
            }
            out.addElement(line);
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    static String utf8(byte[] b)
    {
        try
        {
            return new String(b, "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            // Falls back to the platform's default encoding.
            return new String(b);
        }
    }

    static String[] split(String s, char sep)
    {
        java.util.Vector parts = new java.util.Vector();
        int start = 0;
        // Separators at the ends or side by side give empty parts: "a||b" gives "a", "", "b"; a
        // string without sep gives itself.
        for (int i = s.indexOf(sep); i >= 0; start = i + 1, i = s.indexOf(sep, start))
            parts.addElement(s.substring(start, i));
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
