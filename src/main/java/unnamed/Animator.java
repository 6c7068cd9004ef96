package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a sprite's animations: bound to an animation slot, it runs frames from first to last,
 * loops times (-1 for ever).
 */
public final class Animator
{
    public Sprite sprite;
    public int slot, frame, first, last, loops;
    public boolean running, visible = true;

    public void setSprite(Sprite s)
    {
        sprite = s;
    }

    public void attach(int slot, Sprite s)
    {
        this.slot = slot;
        sprite = s;
    }

    public void bind(int slot, Sprite s)
    {
        attach(slot, s);
    }

    public void start(int first, int last, int loops)
    {
        play(first, last, loops);
    }

    public void play(int first, int last, int loops)
    {
        // Every play restarts at first, even if the same range was already running.
        this.first = frame = first;
        this.last = last;
        this.loops = loops;
        running = true;
    }

    /** Steps the running animation by time; the second argument is unused. */
    public void play(int time, int unused)
    {
        advance(time, 0);
    }

    public void advance(long clock, int state)
    {
        if (!running)
            return;
        // Past last it wraps to first; loops 0 or -1 never stops, and loops 2 stops after two
        // passes.
        if (++frame > last)
        {
            frame = first;
            if (loops > 0 && --loops == 0)
                running = false;
        }
    }

    public void setVisible(boolean v)
    {
        visible = v;
    }

    public void render(Graphics g, int x, int y, int anchor) {}
}
