/*
 * Runs the pause menu, whose behaviour depends on whether the game state is 3. In state 3, resume
 * and restart go to the current scene and the background stays shown. Otherwise the screen plays
 * sound 441 and pops itself, and restart also leaves a flag on the app. setup labels widgets,
 * focuses the resume button when nothing is focused, and sets the resume soft keys. The restart
 * and quit prompts swap soft keys and drop the focus when closed.
 */
package unnamed;

public final class PauseScreen
extends MenuScreen
implements ActionListener
{
    public PauseScreen(AppContext ctx) { super(ctx); }

    /**
     * Clearing the focus makes the next setup focus btn_resume again.
     */
    public final void clearSelection() { focused = null; }

    public final void setup()
    {
        if (focused == null)
        {
            focused = widgets.get("btn_resume");
            focused.focus();
        }

        if (app.game.getState().currentState != 3)
            this.hideBackground = true;

        setIcon("btn_resume", 156);
        setIcon("btn_restart", 154);
        setIcon("btn_sound",  222);
        setIcon("btn_vibration", 243);
        setIcon("btn_help",    78);
        setIcon("btn_exit",   149);

        widgets.get("PAUSED").label = TextResources.get(131, null);

        Widget restInfo = widgets.get("restart_text");
        restInfo.label = TextResources.get(155, null);
        restInfo.refresh();

        widgets.get("RESTART?").label = TextResources.get(154, null);
        widgets.get("QUIT").label     = TextResources.get(149, null);

        Widget quitInfo = widgets.get("quit_text");
        quitInfo.label = TextResources.get(150, null);
        quitInfo.refresh();

        // The scroller is visible only while hideBackground is false, so it follows the game-state
        // check above.
        if (widgets.containsKey("bg_scroller"))
            widgets.get("bg_scroller").visible = !hideBackground;

        refreshSoundIcons();

        setSoftKeyIcon(11, 1);
        setSoftKeys("none", "resume", "resume");

        super.setup();
    }

    private void setIcon(String widgetId, int textId)
    {
        if (widgets.containsKey(widgetId))
            widgets.get(widgetId).children.elementAt(0).label =
                TextResources.get(textId, null);
    }

    public final boolean handleInput(InputEvent ev)
    {
        if (state != 1) return false;

        boolean handled = super.handleInput(ev);

        // Both key 64 and key 524288 act as resume when the base menu did not consume them. Here
        // the feedback sound depends on the sound setting, unlike in the resume action.
        if (!handled && (ev.key == 64 ||
            ev.key == 524288) && ev.action == 1)
        {
            if (app.game.getState().currentState == 3)
                app.game.getScene().resumeLevel();
            else
            {
                if (app.game.save.soundOn)
                    app.game.playSound(441);
                app.popScreen();
            }
            handled = true;
        }

        return handled;
    }

    public final void update(int dt) { super.update(dt); }

    public final boolean isSkippable() { return false; }

    public final boolean onAction(Widget sender, String action)
    {
        if (action.equals("exit"))
        {
            if (app.game.getState().currentState != 3)
                app.game.playSound(441);
            // The state change to 2 happens before returnToMenu, and exit skips the feedback sound
            // in game state 3.
            app.game.changeState(2);
            ((GameApp)app).returnToMenu();
            return true;
        }
        else if (action.equals("resume"))
        {
            if (app.game.getState().currentState == 3)
                app.game.getScene().resumeLevel();
            else
            {
                app.game.playSound(441);
                app.popScreen();
            }
            return true;
        }
        else if (action.equals("restart"))
        {
            if (app.game.getState().currentState == 3)
                app.game.getScene().restartLevel();
            else
            {
                ((GameApp)app).restartRequested = true;
                app.game.playSound(441);
                app.popScreen();
            }
        }
        else if (action.equals("toggle sound"))
        {
            app.game.save.toggleSound();
            // Sound 444 is played on every toggle, whichever way the setting went.
            app.game.playSound(444);
            refreshSoundIcons();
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
        else if (action.equals("show restartprompt"))
        {
            setSoftKeyIcon(0, 1);
            setSoftKeys("restart", "hide restartprompt", "hide restartprompt");
        }
        else if (action.equals("show quitprompt"))
        {
            setSoftKeyIcon(0, 1);
            setSoftKeys("exit", "hide quitprompt", "hide quitprompt");
        }
        else if (action.equals("hide restartprompt") ||
                 action.equals("hide quitprompt"))
        {
            // Closing either prompt unfocuses and forgets the focused widget, so focused stays
            // null until the next setup picks btn_resume.
            setSoftKeyIcon(11, 1);
            focused.unfocus();
            focused = null;
            setSoftKeys("none", "resume", "resume");
        }
        return super.onAction(sender, action);
    }

    private void refreshSoundIcons()
    {
        SaveData s = app.game.save;

        Widget soundIcon = widgets.get("Sound");
        // Both labels are looked up by these names and skipped when the layout lacks them.
        if (soundIcon != null)
            soundIcon.label = TextResources.get(s.soundOn ? 224 : 223, null);

        soundIcon = widgets.get("Vibration");
        if (soundIcon != null)
            soundIcon.label = TextResources.get(s.vibrationOn ? 245 : 244, null);
    }
}
