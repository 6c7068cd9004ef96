package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in MicroEmulator (each test class runs in its own JVM, with the
 * emulator's memory RMS) and drives it with key codes and pointer events as the canvas gets them.
 */
public abstract class GameTestBase
{
    static GameApp app;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                // A 240 by 320 device matches the screen size that Widget assumes by default.
                Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
                        "--propertiesjad", "target/program.jad", "unnamed.GameApp" });
            }
        });
        // A daemon thread, so the emulator does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        // Polls for up to 10 s (200 checks, 50 ms apart) until the app has a current screen.
        for (int i = 0; i < 200 && (app == null || app.current == null); i++)
        {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() instanceof GameApp)
                app = (GameApp) MIDletBridge.getCurrentMIDlet();
        }
        assertTrue("the MIDlet started", app != null && app.current != null);
    }

    interface Condition
    {
        boolean holds();
    }

    static void waitFor(String what, Condition c) throws Exception
    {
        // Polls for up to 20 s (1000 checks, 20 ms apart). The last check asserts, so a timeout
        // fails with the description given.
        for (int i = 0; i < 1000; i++)
        {
            if (c.holds())
                return;
            Thread.sleep(20);
        }
        assertTrue(what, c.holds());
    }

    /** Waits until the named screen class is current and active. */
    static MenuScreen waitScreen(final Class type) throws Exception
    {
        waitFor("screen " + type.getSimpleName(), new Condition()
        {
            public boolean holds()
            {
                // State 1 means the screen is active, not merely current.
                return type.isInstance(app.current) && app.current.state == 1;
            }
        });
        return app.current;
    }

    /** Key codes: the game actions UP, DOWN, LEFT, RIGHT, FIRE, or the soft keys -6, -7 and clear -8. */
    static int code(int gameAction)
    {
        return app.game.getKeyCode(gameAction);
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    /** Presses and releases a key, then lets two frames pass. */
    static void press(int keyCode) throws Exception
    {
        // Press and release come in the same instant; the frames that follow let the game loop
        // handle them.
        app.game.keyPressed(keyCode);
        app.game.keyReleased(keyCode);
        frames(2);
    }

    static void up() throws Exception { press(code(Canvas.UP)); }
    static void down() throws Exception { press(code(Canvas.DOWN)); }
    static void left() throws Exception { press(code(Canvas.LEFT)); }
    static void right() throws Exception { press(code(Canvas.RIGHT)); }
    static void select() throws Exception { press(code(Canvas.FIRE)); }

    /** Taps the middle of the named widget of the current screen. */
    static void tap(String widget) throws Exception
    {
        Widget w = app.current.widgets.get(widget);
        int x = w.absX() + w.width / 2, y = w.absY() + w.height / 2;
        app.game.pointerPressed(x, y);
        app.game.pointerReleased(x, y);
        frames(2);
    }

    static void frames(int n) throws Exception
    {
        // Frames are counted as wall time, 70 ms each, not as frames actually run.
        Thread.sleep(70L * n);
    }

    /** From the start to the front end, choosing Polish on the first run. */
    static MenuScreen toFrontEnd() throws Exception
    {
        waitScreen(LanguageScreen.class);
        // The second entry in the language list is chosen.
        down();
        select();
        return waitScreen(MainMenuScreen.class);
    }

    /** Runs r on the game loop's lock, as a frame would. */
    static void inGame(Runnable r)
    {
        synchronized (app.game)
        {
            r.run();
        }
    }

    static String label(String widget)
    {
        return app.current.widgets.get(widget).label.toString();
    }
}
