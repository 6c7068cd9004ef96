/*
 * Drives the main menu: setup fills the labels of named widgets from text resources, picks a
 * default focus and installs the soft keys. The exit prompt opens either on the unconsumed back
 * key or on the "show exitprompt" action. Soft keys swap between a play set and an exit set as the
 * prompt opens and closes, and onAction routes play into the game. loadFonts registers a font in
 * the shared font map once.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import com.ea.sdk.SDKMIDlet;

public final class MainMenuScreen
extends MenuScreen
implements ActionListener
{
    public MainMenuScreen(AppContext ctx)
    {
        super(ctx);
    }

    public final void setup() {
        // Each button's caption lives in its first child widget, and setIcon skips names the
        // layout lacks.
        setIcon("newgame_btn",    132);
        setIcon("moregames_btn",  106);
        setIcon("options_btn",    130);
        setIcon("helpabout_btn",   78);
        setIcon("highscore_btn",   79);
        setIcon("exit_btn",        69);

        Widget prompt = widgets.get("exit_prompt_text");
        prompt.label = TextResources.get(70, null);
        prompt.refresh();

        widgets.get("EXIT GAME?").label = TextResources.get(69, null);

        this.hideBackground = true;

        setSoftKeyIcon(0, 3);
        setSoftKeys("play", "show exitprompt", "show exitprompt");

        if (widgets.containsKey("title"))
        {
            Widget title = widgets.get("title");
            title.label = TextResources.get(256, null);
            title.refresh();
        }

        if (focused == null)
        {
            focused = widgets.get("newgame_btn");
            focused.focus();
        }

        if (widgets.containsKey("t3subtitle"))
            widgets.get("t3subtitle").column = (short)(app.game.save.energon + 1);

        if (widgets.containsKey("three"))
        {
            Widget three = widgets.get("three");
            three.visible = true;
        }

        // The base setup runs last, after all labels and the focus are in place.
        super.setup();
    }

    public final void update(int dt) { super.update(dt); }

    public final boolean handleInput(InputEvent ev)
    {
        if (state != 1) return false;

        boolean handled = false;
        handled |= super.handleInput(ev);

        // back key pressed and not consumed: open the exit prompt
        if (ev.key == 64 &&
            ev.action == 1 && !handled)
        {
            Widget prompt = widgets.get("exitprompt");

            if (!prompt.visible)
            {
                prompt.show();
                setSoftKeyIcon(0, 1);
                setSoftKeys("exit", "hide exitprompt", "hide exitprompt");
            }
            // The key is reported as handled even when the prompt was already visible.
            handled = true;
        }

        return handled;
    }

    public final boolean onAction(Widget sender, String action)
    {
        if (action.equals("play"))
        {
            // A negative stage sends the player to the story intro after setting it to 0, so a
            // later play goes to the hub instead.
            if (app.game.profile.stage >= 0)
                app.goTo("hub");
            else
            {
                app.game.profile.stage = 0;
                app.goTo("story_intro");
            }
        }
        else if (action.equals("exit"))
        {
            SDKMIDlet.c();
        }
        else if (action.equals("show exitprompt"))
        {
            setSoftKeyIcon(0, 1);
            setSoftKeys("exit", "hide exitprompt", "hide exitprompt");
        }
        else if (action.equals("hide exitprompt"))
        {
            setSoftKeyIcon(0, 3);
            setSoftKeys("play", "show exitprompt", "show exitprompt");
        }
        // Every action, including the ones handled above, is still passed to the base handler.
        return super.onAction(sender, action);
    }

    public final void loadFonts()
    {
        // The font map acts as a cache: if this font is already registered, no resources are read
        // again.
        if (app.fonts.containsKey("fnt_med_green")) return;

        byte[] fontDef = Factory.readBytes(430);
        Image  fontImg = Factory.loadImage(431, 432);

        FontHandle font = new FontHandle(TextResources.loadFont(fontImg, fontDef));
        app.fonts.put("fnt_med_green", new FontEntry(font, fontImg));
    }

    private void setIcon(String widgetName, int textId)
    {
        if (widgets.containsKey(widgetName))
            widgets.get(widgetName).children.elementAt(0).label =
                TextResources.get(textId, null);
    }
}
