package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen built from a layout of widgets. It moves the focus with up and down, runs the focused
 * widget's action (or, with none focused, the selector's) with select, the selector's actions with left and right, and the soft keys'
 * actions. The hooks that the screens override under their several names all end in one body
 * here.
 */
public class MenuScreen
{
    /** Soft key icons, drawn as short marks; 11 is no icon. */
    private static final String[] ICONS = { "OK", "X", "<", "EXIT", ">", "?", "FIRE", "II", "R", "i", ">>", "" };

    public AppContext app, context;
    /**
     * Both names refer to the same Hashtable.
     */
    public Hashtable<String, Widget> widgets = new Hashtable<String, Widget>(), widgetsByName = widgets;
    public Widget[] widgetList = new Widget[0];
    /** 0 while the screen opens, 1 once it is active. */
    public int state;
    public Widget focused, arrows, centerBox;
    /** Hides what lies behind the screen: the front end's backdrop, or the level and the screens below. */
    public boolean hideBackground, interactive;
    /** The soft keys' icons and actions: left, right (command) and back. */
    int leftIcon = 11, rightIcon = 11;
    String leftAction, command, backAction;
    private Widget root = new Widget();
    private Widget touched;

    public MenuScreen(AppContext app)
    {
        this.app = this.context = app;
    }

    /** Loads the layout /layouts/name.txt: "name|x,y,w,h|attribute|..." a line, children indented. */
    void loadLayout(String name)
    {
        String[] lines = TextResources.split(TextResources.utf8(Factory.readBytes("/layouts/" + name + ".txt")), '\n');
        Vector all = new Vector();
        // Two spaces mark each level, so indents up to 29 fit. An odd indent rounds down: 5 spaces
        // nests like 4.
        Widget[] depth = new Widget[16];
        depth[0] = root;
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            int indent = 0;
            while (indent < line.length() && line.charAt(indent) == ' ')
                indent++;
            // Lines starting with '#' are comments.
            if (line.trim().length() == 0 || line.charAt(indent) == '#')
                continue;
            String[] f = TextResources.split(line.trim(), '|');
            String[] box = TextResources.split(f[1], ',');
            Widget w = new Widget();
            w.name = f[0];
            w.x = Short.parseShort(box[0]);
            w.y = Short.parseShort(box[1]);
            w.width = Short.parseShort(box[2]);
            w.height = Short.parseShort(box[3]);
            for (int a = 2; a < f.length; a++)
                attribute(w, f[a]);
            w.baseY = w.y;
            // Top-level widgets have a null parent even though they sit under root.
            w.parent = indent == 0 ? null : depth[indent / 2];
            depth[indent / 2].children.addElement(w);
            depth[indent / 2 + 1] = w;
            // The first widget of a name is the one looked up. Later duplicates are still drawn
            // and focusable.
            if (!widgets.containsKey(w.name))
                widgets.put(w.name, w);
            all.addElement(w);
        }
        widgetList = new Widget[all.size()];
        all.copyInto(widgetList);
    }

    private static void attribute(Widget w, String a)
    {
        int eq = a.indexOf('=');
        // With no '=', value is the whole attribute, since indexOf gives -1 and substring starts
        // at 0. Flags use only the key.
        String key = eq < 0 ? a : a.substring(0, eq), value = a.substring(eq + 1);
        if (key.equals("action")) w.action = value;
        else if (key.equals("left")) w.leftAction = value;
        else if (key.equals("right")) w.rightAction = value;
        else if (key.equals("font")) w.fontName = value;
        else if (key.equals("color")) w.color = Integer.parseInt(value, 16);
        else if (key.equals("img")) w.image = Factory.loadImage(Integer.parseInt(value));
        else if (key.equals("frames")) w.frameCount = Short.parseShort(value);
        else if (key.equals("text")) w.label = TextResources.get(Integer.parseInt(value), null);
        else if (key.equals("label")) w.label = new TextLabel(value);
        else if (key.equals("depth")) w.depth = Short.parseShort(value);
        else if (key.equals("hidden")) w.visible = false;
        else if (key.equals("nolabel")) w.labelShown = false;
        else if (key.equals("focus")) w.focusable = true;
        else if (key.equals("touch")) w.touchable = true;
        else if (key.equals("wrap")) w.wrap = true;
        else if (key.equals("alignleft")) w.alignLeft = true;
        else if (key.equals("scroll")) w.scroll = true;
    }

    // ---- opening: setup / onEnter / enter ----

    public void setup()
    {
        onEnter();
    }

    public void onEnter()
    {
        enter();
    }

    public void enter()
    {
        if (centerBox != null)
            centerBox.show();
    }

    // ---- each frame: update / onTick ----

    public void update(int dt)
    {
        onTick(dt);
    }

    public void onTick(int dt)
    {
        // The screen turns active on its first tick, so keys before that are ignored.
        if (state == 0)
            state = 1;
        root.tick();
        for (int i = 0; i < widgetList.length; i++)
        {
            Widget w = widgetList[i];
            if (w.scroll)
            {
                w.prepare();
                if (w.contentWidth > w.viewWidth())
                    updateScrollbar(w, w.x);
            }
        }
    }

    // ---- keys: handleInput / onKey / handleKey ----

    public boolean handleInput(InputEvent ev)
    {
        return onKey(ev);
    }

    public boolean onKey(InputEvent ev)
    {
        return handleKey(ev);
    }

    public boolean handleKey(InputEvent ev)
    {
        if (state != 1)
            return false;
        Widget selector = arrows != null ? arrows : focused;
        // A press acts only for up (1) and down (2). Every other key acts on release.
        if (ev.action == 0)
            return (ev.key == 1 || ev.key == 2) && moveFocus(ev.key == 1 ? -1 : 1);
        switch (ev.key)
        {
            case 16:
                Widget target = focused != null ? focused : arrows;
                // A hidden target does nothing, and the key is reported unhandled.
                return target != null && target.visible && run(target, target.action);
            case 4:
                return selector != null && run(selector, selector.leftAction);
            case 8:
                return selector != null && run(selector, selector.rightAction);
            case 32:
                // A soft key with no icon (11) does nothing.
                return leftIcon != 11 && run(null, leftAction);
            case 64:
                return rightIcon != 11 && run(null, command);
            // Back runs even without an icon. It is unhandled only when backAction is empty.
            case 524288:
                return run(null, backAction);
            default:
                return false;
        }
    }

    /** Moves the focus to the previous or next visible focusable widget; a selector becomes the arrows. */
    private boolean moveFocus(int dir)
    {
        // If focused is not in the list, down starts at the first widget, while up finds nothing
        // and returns false.
        int at = -1;
        for (int i = 0; i < widgetList.length; i++)
            if (widgetList[i] == focused)
                at = i;
        // The focus stops at either end; it does not wrap.
        for (int i = at + dir; i >= 0 && i < widgetList.length; i += dir)
        {
            Widget w = widgetList[i];
            if (w.focusable && shown(w))
            {
                if (focused != null)
                    focused.unfocus();
                focused = w;
                w.focus();
                // A widget with a left action becomes the selector for left and right. Otherwise
                // the previous selector stays.
                if (w.leftAction != null)
                    arrows = w;
                return true;
            }
        }
        return false;
    }

    private static boolean shown(Widget w)
    {
        // Every ancestor must be both visible and selected.
        for (; w != null; w = w.parent)
            if (!w.visible || !w.selected)
                return false;
        return true;
    }

    /** Runs each comma-separated action in turn; false when there is none. */
    boolean run(Widget sender, String actions)
    {
        if (actions == null || actions.length() == 0)
            return false;
        String[] list = TextResources.split(actions, ',');
        // Every action runs, handled or not, and the call returns true.
        for (int i = 0; i < list.length; i++)
            onAction(sender, list[i]);
        return true;
    }

    // ---- actions: onAction / handleButton ----

    public boolean onAction(Widget sender, String action)
    {
        return handleButton(sender, action);
    }

    public boolean handleButton(Widget sender, String action)
    {
        // "show X", "hide X", "back" and "open X" are handled here. Anything else returns false.
        if (action.startsWith("show "))
            showWidget(action.substring(5));
        else if (action.startsWith("hide "))
            hideWidget(action.substring(5));
        else if (action.equals("back"))
            app.back();
        else if (action.startsWith("open "))
            app.goTo(action.substring(5));
        else
            return false;
        return true;
    }

    // ---- drawing ----

    /** Draws the widgets, and the soft key icons while this is the current screen. */
    public void render(Graphics g, int x, int y, int anchor)
    {
        for (int i = 0; i < root.children.size(); i++)
            root.children.elementAt(i).draw(g, focused);
        // Soft key icons are drawn only while this is the current screen.
        if (app.current != this)
            return;
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(f);
        g.setColor(0xffffff);
        int bottom = app.height - 2;
        g.drawString(ICONS[leftIcon], 4, bottom, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(ICONS[rightIcon], app.width - 4, bottom, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // ---- touch ----

    /** A press marks the widget under it pressed; a release on it runs its action. */
    public boolean handleTouch(TouchEvent ev)
    {
        // Kind 0 is a press and 2 a release. Kind 1 keeps the widget shown pressed while the touch
        // stays inside it.
        if (ev.kind == 0)
        {
            touched = root.hit(ev.x, ev.y);
            if (touched == null)
                return false;
            touched.pressState = 1;
            touched.pressed = true;
            return true;
        }
        if (touched == null)
            return false;
        Widget w = touched;
        boolean inside = w.contains(ev.x, ev.y);
        w.pressed = inside && ev.kind == 1;
        w.pressState = w.pressed ? 1 : 0;
        if (ev.kind == 2)
        {
            touched = null;
            // The action runs only for a release inside the widget first pressed, if it is enabled
            // and the screen is active.
            if (inside && w.enabled && state == 1)
            {
                if (w.focusable)
                {
                    if (focused != null)
                        focused.unfocus();
                    (focused = w).focus();
                }
                run(w, w.action);
            }
        }
        return true;
    }

    // ---- soft keys ----

    public void setSoftKeyIcon(int left, int right)
    {
        leftIcon = left;
        rightIcon = right;
    }

    public void setSoftKeys(int left, int right)
    {
        setSoftKeyIcon(left, right);
    }

    void setSoftKeys(String left, String right, String back)
    {
        leftAction = left;
        command = right;
        backAction = back;
    }

    public void setSoftKeyAction(String left, String right, String back)
    {
        setSoftKeys(left, right, back);
    }

    // ---- widgets ----

    public void hide(Widget w)
    {
        w.hide();
    }

    public void showWidget(String name)
    {
        Widget w = widgets.get(name);
        if (w != null)
            w.show();
    }

    public void hideWidget(String name)
    {
        Widget w = widgets.get(name);
        if (w != null)
            w.hide();
    }

    public void showDialog(String name)
    {
        showWidget(name);
    }

    public void hideDialog(String name)
    {
        hideWidget(name);
    }

    public void showWarningBox(Widget box)
    {
        box.show();
    }

    public void setFrame(Widget w, int frame)
    {
        w.frame = (short) frame;
    }

    public void setEnabled(Widget w, boolean enabled)
    {
        // Disabling also hides the widget; enabling shows it.
        w.enabled = w.visible = enabled;
    }

    public static void setArrowState(Widget arrow, int frame)
    {
        arrow.frame = (short) frame;
    }

    public static void setArrowVisible(Widget arrow, boolean visible)
    {
        arrow.visible = visible;
    }

    /** Opens the screen anew, as when it was first shown. */
    public void reset()
    {
        // State 0 holds keys back until the next tick.
        state = 0;
        setup();
    }

    public void returnToHub()
    {
        app.returnToHub();
    }

    public void backToHub()
    {
        app.returnToHub();
    }

    // ---- hooks the framework calls ----

    /** Before the screen is returned to. */
    public void reload() {}

    /** When the MIDlet comes back from a pause. */
    public void resume() {}

    /** When the MIDlet comes back from a pause, before resume. */
    public void refresh() {}

    /** Before the screen is returned to: forget the focus. */
    public void clearSelection() {}

    /** Before the screen opens. */
    public void resetScroll() {}

    /** Each frame, for a scrolled widget whose content is wider than it; left is its left edge. */
    public void updateScrollbar(Widget w, int left) {}

    /** In a level, a modal screen is drawn alone, without the level and the screens below it. */
    public boolean isModal()
    {
        return false;
    }

    /** A skippable screen becomes active at the first key, without waiting for its opening. */
    public boolean isSkippable()
    {
        return true;
    }

    /** Loads the fonts this screen uses into app.fonts, before its layout. */
    public void loadFonts() {}
}
