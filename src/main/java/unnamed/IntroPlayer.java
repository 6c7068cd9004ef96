package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The intro player. A scene resource holds timed lines of text, one a line:
 * "start ms|end ms|font slot|y|text id". The scene plays until its last line has ended; a key or
 * tap hurries it to its next line.
 */
public final class IntroPlayer
{
    /** A tap waiting to be taken by the next update. */
    private static boolean tapped;

    private Object[] fonts = new Object[5];
    private Vector lines = new Vector();
    private int time, end;
    private long last;

    /** The five font slots that the scene's lines name. */
    public void setFrames(Object[] fonts)
    {
        this.fonts = fonts;
    }

    public void startScene(String name)
    {
        lines.removeAllElements();
        // Blank rows are skipped. Every other row needs five integer fields, or parsing throws.
        String[] rows = TextResources.split(TextResources.utf8(Factory.readBytes("/r/" + name)), '\n');
        end = 0;
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i].trim().length() == 0)
                continue;
            String[] f = TextResources.split(rows[i].trim(), '|');
            int[] line = new int[5];
            for (int k = 0; k < 5; k++)
                line[k] = Integer.parseInt(f[k]);
            lines.addElement(line);
            // end is the latest end time. A scene with no lines has end 0 and is over at once.
            end = Math.max(end, line[1]);
        }
        time = 0;
        // This is reset so the first update does not count time from before the scene.
        last = System.currentTimeMillis();
    }

    public boolean isPlaying()
    {
        return time < end;
    }

    public void update()
    {
        long now = System.currentTimeMillis();
        time += (int) (now - last);
        last = now;
        // tapped is static, so the tap is shared by all players and taken by the first update.
        if (tapped)
        {
            tapped = false;
            onKey(0);
        }
    }

    /** A key hurries the scene on to its next line. */
    public void onKey(int key)
    {
        for (int i = 0; i < lines.size(); i++)
        {
            int[] line = (int[]) lines.elementAt(i);
            // The jump goes to the first line in file order that starts later, so lines are
            // expected in ascending start time. With none later, nothing changes.
            if (line[0] > time)
            {
                time = line[0];
                return;
            }
        }
    }

    public void onTap(int x, int y)
    {
        tapped = true;
    }

    /** A drag is no tap: the one waiting is dropped. */
    public static void reset()
    {
        tapped = false;
    }

    /** A release ends the touch: nothing is left waiting. */
    public static void flush()
    {
        tapped = false;
    }

    public void draw(Graphics g)
    {
        int w = g.getClipWidth();
        for (int i = 0; i < lines.size(); i++)
        {
            int[] line = (int[]) lines.elementAt(i);
            if (time >= line[0] && time < line[1])
            {
                TextResources f = (TextResources) fonts[line[2]];
                // Text wraps to the width less 8 pixels each side and is centred. line[3] is the
                // first row's y.
                String[] text = f.wrap(TextResources.get(line[4], null).toString(), w - 16);
                for (int k = 0; k < text.length; k++)
                    f.draw(g, text[k], (w - f.width(text[k])) / 2, line[3] + k * f.height);
            }
        }
    }
}
