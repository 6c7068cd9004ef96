/*
 * Plays an intro scene through the shared intro player on top of the menu framework, with this
 * screen's own background hidden. setup pauses game audio, hands the player five font handles
 * built from bundled resources, and starts scene "mnu". reload resumes audio and swaps all five
 * handles for the app's "fnt_sml" font. Keys and touches are forwarded to the player, update
 * advances it each tick, and render draws it over the base screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro sequence screen that cannot be skipped and removes itself once the intro scene is no
 * longer playing.
 */
public final class IntroScreen
extends MenuScreen
implements ActionListener
{
    public IntroScreen(AppContext ctx)
    {
        super(ctx);
        this.hideBackground = true;
    }

    public final boolean isSkippable() { return false; }

    public final void setup()
    {
        app.game.pauseAudio();

        // Both fonts share this definition and differ only in their source image, so slot 2 of the
        // frame array renders with the second image and the other four slots with the first.
        byte[] fontDef = Factory.readBytes(435);
        Image  src1    = Factory.loadImage(436);
        FontHandle font1 = new FontHandle(TextResources.loadFont(src1, fontDef));
        Image  src2    = Factory.loadImage(436, 437);
        FontHandle font2 = new FontHandle(TextResources.loadFont(src2, fontDef));

        Object[] frames = new Object[5];
        frames[0] = font1.handle;
        frames[1] = font1.handle;
        frames[2] = font2.handle;
        frames[3] = font1.handle;
        frames[4] = font1.handle;

        app.game.introPlayer.setFrames(frames);
        app.game.introPlayer.startScene("mnu");
    }

    public final void reload()
    {
        app.game.resumeAudio();

        FontHandle font = app.fonts.get("fnt_sml").font;

        Object[] frames = new Object[5];
        frames[0] = font.handle;
        frames[1] = font.handle;
        frames[2] = font.handle;
        frames[3] = font.handle;
        frames[4] = font.handle;

        app.game.introPlayer.setFrames(frames);
    }

    public final boolean handleInput(InputEvent ev)
    {
        // Input is ignored outside state 1; for action 1 the key goes to the intro player first,
        // and the base menu handling still runs afterwards.
        if (state != 1) return false;
        if (ev.action == 1)
            app.game.introPlayer.onKey(ev.key);
        return super.handleInput(ev);
    }

    public final boolean handleTouch(TouchEvent ev)
    {
        IntroPlayer intro = app.game.introPlayer;
        switch (ev.kind)
        {
            case 0:
                intro.onTap(ev.x, ev.y);
                break;
            case 1:
                IntroPlayer.reset();
                break;
            case 2:
                IntroPlayer.flush();
                break;
        }
        // Every touch is reported as consumed, including kinds other than 0, 1 and 2.
        return true;
    }

    public final void update(int dt)
    {
        super.update(dt);

        // Once the intro scene stops playing while the screen is active, the screen pops
        // itself.
        if (app.game.introPlayer.isPlaying())
            app.game.introPlayer.update();
        else if (state == 1)
            app.popScreen();
    }

    public final void render(Graphics g, int x, int y, int mode)
    {
        super.render(g, x, y, mode);
        if (app.game.introPlayer.isPlaying())
            app.game.introPlayer.draw(g);
    }
}
