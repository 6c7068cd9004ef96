package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A node of a screen's layout: a box at x, y inside its parent, with an optional fill colour,
 * image frame and text label, an action, and children.
 */
public final class Widget
{
    /** The app's fonts by name, and the screen size, shared by all widgets. */
    static Hashtable<String, FontEntry> fonts = new Hashtable<String, FontEntry>();
    static int screenWidth = 240, screenHeight = 320;

    public String name;
    public short x, y, width, height, dx, dy;
    public int baseY;
    public boolean visible = true, selected = true, enabled = true, labelShown = true;
    public boolean pressed, gone, animating, focusable, touchable;
    public int pressState;
    public TextLabel label;
    public String action, leftAction, rightAction, fontName = "fnt_sml";
    public int color = -1;
    public Image image;
    public short frame, frameCount = 1, pic, index, column, animStart, animEnd, depth, initialDepth;
    public int variant, anchor, timer, offset, contentWidth, time;
    public Mover mover;
    public boolean wrap, alignLeft, scroll;
    /** Frames left to play, and loops left, of the animation started by play. */
    private int loops;

    public Widget parent;
    /**
     * All three names alias one list, so adding to any of them adds to the others.
     */
    public WidgetList children = new WidgetList(), childMap = children, items = children;
    /** The widget holding the text style of this one: itself. */
    public Widget textStyle = this;

    /** The outline follows the screen's focused widget, so the widget itself keeps nothing. */
    public void focus() {}

    public void unfocus() {}

    public void show()
    {
        visible = true;
    }

    public void hide()
    {
        visible = false;
    }

    public void showGroup()
    {
        visible = selected = true;
    }

    public void hideGroup()
    {
        visible = selected = false;
    }

    /** Centres the widget on the screen. */
    public void center()
    {
        // The parent's absolute position is subtracted so that the widget's absolute position is
        // centred. For example, a 100-wide box on a 240-wide screen lands at absolute x 70.
        x = (short) ((screenWidth - width) / 2 - (parent == null ? 0 : parent.absX()));
        y = (short) ((screenHeight - height) / 2 - (parent == null ? 0 : parent.absY()));
    }

    /** Plays the frames from frame start to the last one, loops times. */
    public void play(int start, int loops)
    {
        frame = (short) start;
        this.loops = loops;
    }

    /** Label changes are drawn from the label itself, so there is nothing to rebuild. */
    public void refresh() {}

    public void update()
    {
        refresh();
    }

    public void redraw()
    {
        refresh();
    }

    TextResources font()
    {
        FontEntry f = fonts.get(fontName);
        // An unknown font name falls back to fnt_sml, so that entry must always be registered.
        return f == null ? fonts.get("fnt_sml").font.handle : f.font.handle;
    }

    /** Width of the label in this widget's font. */
    public int textWidth()
    {
        return label == null ? 0 : font().width(label.toString());
    }

    /** Measures the content: the widest child label. */
    public void prepare()
    {
        contentWidth = 0;
        for (int i = 0; i < children.size(); i++)
            contentWidth = Math.max(contentWidth, children.elementAt(i).textWidth());
    }

    /** The visible extent of the scrolled content. */
    public int viewWidth()
    {
        return width;
    }

    int absX()
    {
        // Only the horizontal axis takes the parent's fixed-point scroll offset, so scrolling
        // moves children sideways and never vertically.
        return x + dx + (parent == null ? 0 : parent.absX() + GameEngine.fromFixed(parent.offset));
    }

    int absY()
    {
        return y + dy + (parent == null ? 0 : parent.absY());
    }

    boolean contains(int px, int py)
    {
        int ax = absX(), ay = absY();
        return px >= ax && py >= ay && px < ax + width && py < ay + height;
    }

    void tick()
    {
        pressed = pressState != 0;
        // While loops remain, the frame advances one step per tick. Reaching the last frame holds
        // it there and uses up one loop.
        if (loops > 0 && ++frame >= frameCount)
        {
            frame = (short) (frameCount - 1);
            loops--;
        }
        if (timer > 0)
            timer--;
        if (mover != null && animating)
        {
            animating = mover.step();
            // dx and dy carry the mover's offset from the layout position, so x and y keep the
            // resting place while absX and absY follow the motion.
            dx = (short) (GameEngine.fromFixed(mover.x) - x);
            dy = (short) (GameEngine.fromFixed(mover.y) - y);
        }
        for (int i = 0; i < children.size(); i++)
            children.elementAt(i).tick();
    }

    /** Draws the widget and its children; focus is the screen's focused widget, outlined. */
    void draw(Graphics g, Widget focus)
    {
        if (!visible || !selected || gone)
            return;
        int ax = absX(), ay = absY();
        if (color >= 0)
        {
            // A pressed box shows its fill with each RGB channel flipped by 0x30.
            g.setColor(pressed ? color ^ 0x303030 : color);
            g.fillRect(ax, ay, width, height);
        }
        if (image != null)
        {
            // The image is a horizontal strip of frameCount equal frames. The frame index is
            // clamped to the last frame.
            int fw = image.getWidth() / frameCount;
            g.drawRegion(image, Math.min(frame, frameCount - 1) * fw, 0, fw, image.getHeight(), 0, ax, ay,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (this == focus)
        {
            g.setColor(0xffcc00);
            // The outline sits one pixel outside the box on every side.
            g.drawRect(ax - 1, ay - 1, width + 1, height + 1);
        }
        if (label != null && labelShown)
        {
            TextResources f = font();
            String[] lines = wrap ? f.wrap(label.toString(), width) : new String[] { label.toString() };
            // Wrapped text starts at the top of the box, while a single line is centred
            // vertically.
            int ty = ay + (wrap ? 0 : (height - f.height) / 2);
            for (int i = 0; i < lines.length; i++, ty += f.height)
                f.draw(g, lines[i], alignLeft || wrap ? ax : ax + (width - f.width(lines[i])) / 2, ty);
        }
        // The clip is saved before the scroll clip narrows it, and restored afterwards, so
        // siblings drawn later are not cut to this box.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        if (scroll)
            g.clipRect(ax, ay, width, height);
        for (int i = 0; i < children.size(); i++)
            children.elementAt(i).draw(g, focus);
        g.setClip(cx, cy, cw, ch);
    }

    /** The topmost visible widget at px, py that takes touches, searching children first. */
    Widget hit(int px, int py)
    {
        if (!visible || !selected || gone)
            return null;
        // The last child is searched first because it is drawn on top; a child always wins over
        // its parent.
        for (int i = children.size() - 1; i >= 0; i--)
        {
            Widget w = children.elementAt(i).hit(px, py);
            if (w != null)
                return w;
        }
        // A widget takes a touch only if it has an action, is focusable, or is touchable.
        return (action != null || focusable || touchable) && contains(px, py) ? this : null;
    }
}
