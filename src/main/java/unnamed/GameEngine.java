/*
 * Runs the game on one full-screen canvas and its thread: key and pointer callbacks only queue
 * events, and each frame tick drains that queue under the same lock. It then steps a level's
 * loading or play, opens screens asked for by name, pending after a level's intro, or pending as a
 * dialog over the HUD, and updates the current screen. Paint draws the level and the stacked
 * screens under the current one. The shared static key state, fixed-point helpers and a single
 * sound player are used from screens and level code alike.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The full-screen canvas and its loop: each frame it hands the queued key and pointer events to
 * the current screen (and to a running level), steps the level's loading or play, opens queued
 * screens, updates the current screen, then repaints. It also keeps the saved data, sound and
 * vibration.
 */
public final class GameEngine extends Canvas implements Runnable
{
    /**
     * Lets the static playCue reach the live engine.
     */
    private static GameEngine self;
    /** Key bits held on the keypad, and bits set by the HUD's touch areas. */
    private static int keys, input;

    private final AppContext app;
    /**
     * All three names point to the one loaded profile.
     */
    public Profile save, saveData, profile;
    public ScoreTable scoreTable;
    public IntroPlayer introPlayer = new IntroPlayer();
    public GameState activeState;
    private final GameState frontState;
    private int level;
    private long introTime;
    private final Vector events = new Vector();
    private Thread loop;
    private Player sound;

    public GameEngine(AppContext app)
    {
        self = this;
        this.app = app;
        setFullScreenMode(true);
        save = saveData = profile = Profile.load();
        scoreTable = profile.scoreTable;
        // The front end's state; inLevel tells a level apart by identity with it.
        activeState = frontState = new GameState(this, -1);
    }

    void start()
    {
        // The loop runs while this field holds its thread, so stop ends it after the current
        // frame.
        loop = new Thread(this);
        loop.start();
    }

    void stop()
    {
        loop = null;
    }

    public void run()
    {
        app.clock = System.currentTimeMillis();
        while (loop == Thread.currentThread())
        {
            long now = System.currentTimeMillis();
            int dt = (int) (now - app.clock);
            app.clock = app.frameTime = now;
            tick(dt);
            repaint();
            serviceRepaints();
            try
            {
                // Aims at a 55 ms frame: a frame that took 20 ms sleeps 35, and one over 50 ms
                // still sleeps 5.
                Thread.sleep(Math.max(5, 55 - (System.currentTimeMillis() - now)));
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    private boolean inLevel()
    {
        return activeState != frontState;
    }

    /**
     * Synchronized with the queueing callbacks, so no event is added while the queue is drained.
     */
    synchronized void tick(int dt)
    {
        while (!events.isEmpty())
        {
            Object e = events.elementAt(0);
            events.removeElementAt(0);
            if (e instanceof InputEvent)
            {
                InputEvent ev = (InputEvent) e;
                // A press sets the key's bit and a release clears it, whatever the screen does
                // with the event.
                keys = ev.action == 0 ? keys | ev.key : keys & ~ev.key;
                // Any key event, press or release, moves a skippable screen out of state 0.
                if (app.current.state == 0 && app.current.isSkippable())
                    app.current.state = 1;
                app.current.handleInput(ev);
                // The level gets keys only once it has loaded and the screen stack is idle.
                if (inLevel() && app.loadStep == 9 && app.screens.isIdle())
                {
                    if (ev.action == 0)
                        activeState.keyPressed(ev.key, app.clock);
                    else
                        activeState.keyReleased(ev.key, app.clock);
                }
            }
            else
                app.current.handleTouch((TouchEvent) e);
        }
        if (inLevel())
        {
            // One load step a frame; the recheck stops the step from passing 9 when load has
            // already ended loading.
            if (app.loadStep < 9)
            {
                activeState.load();
                if (app.loadStep < 9)
                    app.loadStep++;
            }
            else
                activeState.update(dt);
        }
        // Named screens wait while a level is being opened; "returnToShop" goes back to the hub,
        // then opens the shop over it.
        if (app.nextScreen != null && !app.navigating)
        {
            String name = app.nextScreen;
            app.nextScreen = null;
            if (name.equals("returnToShop"))
            {
                app.returnToHub();
                app.goTo("shop");
            }
            else
                app.goTo(name);
        }
        // The HUD replaces the level intro only once loading is done and at least 1500 ms have
        // passed since startLevel.
        if (app.pendingScreen != null && app.loadStep == 9 && app.clock - introTime > 1500)
        {
            app.replaceAll(app.pendingScreen);
            app.pendingScreen = null;
            app.navigating = false;
        }
        // A queued dialog opens only over the HUD.
        if (app.screens.pendingDialog != null && app.current instanceof GameHud)
        {
            String name = app.screens.pendingDialog;
            app.screens.pendingDialog = null;
            app.goTo(name);
        }
        app.current.update(dt);
    }

    protected void paint(Graphics g)
    {
        MenuScreen cur = app.current;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (cur == null)
            return;
        // Outside a level a striped backdrop is drawn: 4-pixel bars every 8 pixels.
        if (!inLevel() && !cur.hideBackground)
        {
            g.setColor(0x102040);
            for (int y = 0; y < getHeight(); y += 8)
                g.fillRect(0, y, getWidth(), 4);
        }
        else if (inLevel() && !cur.hideBackground && !cur.isModal())
        {
            // The level, then each stacked screen from the bottom up, lies under the current
            // screen unless it is modal or hides the background.
            if (app.loadStep == 9)
                activeState.render(g);
            for (int i = 0; i < app.screens.size(); i++)
                app.screens.elementAt(i).render(g, 0, 0, 0);
        }
        cur.render(g, 0, 0, 0);
    }

    /** The game's key bit for a MIDP key code, or 0. */
    private int keyBit(int code)
    {
        // These raw codes are checked before the game action, so they win over any action the
        // device maps to them.
        switch (code)
        {
            case -6: return 32;
            case -7: return 64;
            case -8: return 524288;
        }
        switch (getGameAction(code))
        {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 16;
        }
        return 0;
    }

    protected void keyPressed(int code)
    {
        queueKey(code, 0);
    }

    protected void keyReleased(int code)
    {
        queueKey(code, 1);
    }

    /** Queues a press (action 0) or release (1) of a key the game uses. */
    private synchronized void queueKey(int code, int action)
    {
        // Keys the game does not use are dropped here.
        int bit = keyBit(code);
        if (bit != 0)
            events.addElement(new InputEvent(bit, action));
    }

    protected synchronized void pointerPressed(int x, int y)
    {
        // Touch actions: 0 press, 1 drag, 2 release.
        events.addElement(new TouchEvent(0, x, y));
    }

    protected synchronized void pointerDragged(int x, int y)
    {
        events.addElement(new TouchEvent(1, x, y));
    }

    protected synchronized void pointerReleased(int x, int y)
    {
        events.addElement(new TouchEvent(2, x, y));
    }

    // ---- the game state and levels ----

    public GameState getState()
    {
        // Outside a level the front state's story stage is refreshed from the profile on each
        // call.
        if (!inLevel())
            frontState.storyStage = profile.stage;
        return activeState;
    }

    public LevelScene getScene()
    {
        // Only valid while a level runs; the front state is not a LevelScene.
        return (LevelScene) activeState;
    }

    public void changeState(int state)
    {
        activeState.changeState(state);
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    /** Opens the level intro and loads the level set by setLevel step by step under it. */
    public void startLevel()
    {
        // Touch bits are cleared and loadStep is set to 0, so tick loads the new scene a step a
        // frame under the level intro.
        activeState = new LevelScene(this, level);
        activeState.initialize();
        activeState.phase = 1;
        input = 0;
        app.loadStep = 0;
        app.navigating = true;
        app.pendingScreen = "hud";
        app.screens.pendingDialog = null;
        introTime = app.clock;
        app.replaceAll("levelintro");
    }

    /** Leaves the running level, if any, for the front end's state. */
    void endLevel()
    {
        // Undoes every setting of startLevel, including queued screens and dialogs.
        activeState = frontState;
        app.loadStep = 9;
        app.pendingScreen = null;
        app.navigating = false;
        app.screens.pendingDialog = null;
        input = 0;
    }

    AppContext app()
    {
        return app;
    }

    public void setInput(int mask)
    {
        input = mask;
    }

    public static boolean isKeyDown(int bit)
    {
        // True when the key is held or a HUD touch area sets the same bit.
        return ((keys | input) & bit) != 0;
    }

    /** 1 while no language has been chosen yet, else 0. */
    public int getLanguage()
    {
        return saveData.language < 0 ? 1 : 0;
    }

    // ---- fixed point: int << 8 ----

    public static int toFixed(int v)
    {
        // Eight fraction bits: 3 becomes 768.
        return v << 8;
    }

    public static int fromFixed(int v)
    {
        // An arithmetic shift, so negatives round down: -128 gives -1.
        return v >> 8;
    }

    public static int toInt(int v)
    {
        return fromFixed(v);
    }

    public static int mulFixed(int a, int b)
    {
        // The product is taken in a long so it cannot overflow first: 512 times 384 (2 times 1.5)
        // gives 768, which is 3.
        return (int) (((long) a * b) >> 8);
    }

    public static int addFixed(int a, int b)
    {
        return a + b;
    }

    /** Ease-in-out curve: t from 0 to 64 gives 0 to 64. */
    public static int curveFactor(int t)
    {
        t = Math.max(0, Math.min(64, t));
        // Clamped to 0..64, quadratic on each half: t 16 gives 8, t 48 gives 56.
        return t < 32 ? t * t / 32 : 64 - (64 - t) * (64 - t) / 32;
    }

    public static GameImage loadImage(int id, int palette)
    {
        return new GameImage(Factory.loadImage(id, palette));
    }

    // ---- sound and vibration ----

    /** Plays sound resource id once, when sound is on. */
    public void playSound(int id)
    {
        // Any earlier sound stops first, even when sound is off.
        stopMusic();
        if (!save.soundOn)
            return;
        try
        {
            sound = Manager.createPlayer(getClass().getResourceAsStream("/r/" + id + ".wav"), "audio/x-wav");
            sound.start();
        }
        catch (Exception e)
        {
            // A sound that cannot be made or started is dropped without error.
            sound = null;
        }
    }

    public static void playCue(int id)
    {
        // Does nothing before the engine exists.
        if (self != null)
            self.playSound(id);
    }

    public void stopMusic()
    {
        if (sound != null)
        {
            sound.close();
            sound = null;
        }
    }

    public void pauseAudio()
    {
        try
        {
            if (sound != null)
                sound.stop();
        }
        catch (Exception e)
        {
        }
    }

    public void resumeAudio()
    {
        try
        {
            // Resumes only while sound is still switched on.
            if (sound != null && save.soundOn)
                sound.start();
        }
        catch (Exception e)
        {
        }
    }

    public void startVibration()
    {
        // Vibrates for 200 ms when vibration is on.
        if (save.vibrationOn)
            Display.getDisplay(app).vibrate(200);
    }
}
