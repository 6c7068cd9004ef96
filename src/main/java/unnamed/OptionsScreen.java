/*
 * Runs the options menu, whose sound and vibration labels mirror the saved settings through
 * refreshSoundIcons after every change. setup fills widget labels and soft keys and focuses the
 * sound button by default. An unconsumed back key pops the screen. onAction toggles the settings,
 * opens the language screen, and handles the reset prompt, whose confirmation resets the profile
 * and restores default settings.
 */
package unnamed;

public final class OptionsScreen
extends MenuScreen
implements ActionListener
{
    public OptionsScreen(AppContext ctx) { super(ctx); }

    public final void setup()
    {
        widgets.get("OPTIONS").label = TextResources.get(130, null);

        refreshSoundIcons();

        widgets.get("RESET GAME").label  = TextResources.get(151, null);
        widgets.get("RESET GAME?").label = TextResources.get(151, null);

        Widget prompt = widgets.get("reset_prompt_text");
        prompt.label = TextResources.get(153, null);
        prompt.refresh();

        Widget lang = widgets.get("LANGUAGE");
        // Only this lookup is null-checked, so the language entry may be absent from the layout
        // while the other named widgets must exist.
        if (lang != null)
            lang.label = TextResources.get(84, null);

        setSoftKeyIcon(11, 2);
        setSoftKeys("none", "back", "back");

        if (focused == null)
        {
            focused = widgets.get("sound_btn");
            focused.focus();
        }

        this.hideBackground = true;

        super.setup();
    }

    public final void update(int dt) { super.update(dt); }

    public final boolean handleInput(InputEvent ev)
    {
        if (state != 1) return false;

        boolean handled = super.handleInput(ev);

        if (!handled && ev.key == 64 &&
            ev.action == 1)
        {
            app.popScreen();
            handled = true;
        }

        return handled;
    }

    public final boolean onAction(Widget sender, String action)
    {
        if (action.equals("toggle sound"))
        {
            app.game.save.toggleSound();
            // Turning sound on plays sound 441 as feedback; turning it off stops the music
            // instead.
            if (app.game.save.soundOn)
                app.game.playSound(441);
            else
                app.game.stopMusic();
            refreshSoundIcons();
            // Toggles return early, so the base action handler never sees them.
            return true;
        }
        else if (action.equals("toggle vibration"))
        {
            app.game.save.toggleVibration();
            if (app.game.save.vibrationOn)
                app.game.startVibration();
            refreshSoundIcons();
            return true;
        }
        else if (action.equals("show language"))
        {
            app.goTo("language");
        }
        else if (action.equals("show resetprompt"))
        {
            setSoftKeyIcon(0, 1);
            setSoftKeys("reset,hide resetprompt", "hide resetprompt", "hide resetprompt");
        }
        else if (action.equals("hide resetprompt"))
        {
            setSoftKeyIcon(11, 2);
            setSoftKeys("none", "back", "back");
        }
        else if (action.equals("reset"))
        {
            // The profile reset, purchase clearing and profile save happen first. The settings
            // then get vibration on and are reset to defaults, and the sound feedback follows the
            // resulting sound flag.
            app.game.profile.reset();
            app.game.profile.clearPurchases();
            app.game.profile.save();

            app.game.save.vibrationOn = true;
            app.game.save.resetDefaults();

            if (app.game.save.soundOn)
                app.game.playSound(441);
            else
                app.game.stopMusic();

            refreshSoundIcons();

            setSoftKeys("none", "back", "back");
        }
        return super.onAction(sender, action);
    }

    private void refreshSoundIcons()
    {
        SaveData s = app.game.save;

        // Each label picks one of two text ids by its flag; for example, soundOn true selects 224
        // and false selects 223.
        widgets.get("SOUND").label =
            TextResources.get(s.soundOn ? 224 : 223, null);

        widgets.get("VIBRATION").label =
            TextResources.get(s.vibrationOn ? 245 : 244, null);
    }
}
