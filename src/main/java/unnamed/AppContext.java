package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import com.ea.sdk.SDKMIDlet;

/**
 * The MIDlet: makes the engine, loads the saved record, and owns the screens. The current screen
 * takes the input; the ones below it wait on the stack.
 */
public abstract class AppContext extends SDKMIDlet
{
    public GameEngine game, engine;
    public Profile profile;
    public Hashtable<String, FontEntry> fonts = Widget.fonts;
    public ScreenStack screens = new ScreenStack();
    public MenuScreen current;
    /** Screen that opens once a level has loaded and its intro has shown. */
    public String pendingScreen;
    /** Screen asked for by name, opened on the next frame unless navigating. */
    public String nextScreen;
    public boolean navigating;
    public long clock, frameTime;
    public int width, height;
    /** The load step of the level being loaded; 9 once it has loaded. */
    int loadStep = 9;

    protected void startApp()
    {
        // A later startApp only refreshes and resumes the current screen; the engine is built
        // once.
        if (game != null)
        {
            current.refresh();
            current.resume();
            return;
        }
        game = engine = new GameEngine(this);
        profile = game.profile;
        Display.getDisplay(this).setCurrent(game);
        // The shared screen size is set here, before the first goTo creates a screen.
        width = Widget.screenWidth = game.getWidth();
        height = Widget.screenHeight = game.getHeight();
        // A negative language means none is chosen yet; language 0 is used until one is.
        TextResources.setLanguage(Math.max(0, profile.language));
        javax.microedition.lcdui.Image sheet = Factory.loadImage(436);
        fonts.put("fnt_sml", new FontEntry(new FontHandle(TextResources.loadFont(sheet, Factory.readBytes(435))), sheet));
        // Each goTo stacks the screen before it, so the intro shows first, then language if unset,
        // with the front end at the bottom.
        goTo("frontend");
        if (profile.language < 0)
            goTo("language");
        goTo("intro");
        game.start();
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional)
    {
        game.stop();
    }

    private MenuScreen create(String name)
    {
        if (name.equals("intro")) return new IntroScreen(this);
        if (name.equals("language")) return new LanguageScreen(this);
        if (name.equals("frontend")) return new MainMenuScreen(this);
        if (name.equals("options")) return new OptionsScreen(this);
        if (name.equals("help")) return new HelpScreen(this);
        if (name.equals("scores")) return new ScoresScreen(this);
        if (name.equals("story_intro") || name.equals("dialog")) return new StoryScreen(this);
        if (name.equals("hub")) return new MissionHubScreen(this);
        if (name.equals("levelintro")) return new LevelIntroScreen(this);
        if (name.equals("hud")) return new GameHud(this);
        if (name.equals("pause")) return new PauseScreen(this);
        if (name.equals("results")) return new LevelResultScreen(this);
        if (name.equals("shop")) return new ShopScreen(this);
        // Any other name, an unknown one included, opens the game over screen.
        return new GameOverScreen(this);
    }

    /** Opens the named screen anew over the current one. */
    public void goTo(String name)
    {
        MenuScreen s = create(name);
        s.loadFonts();
        // dialog uses the story_intro layout; create also makes a StoryScreen for both.
        s.loadLayout(name.equals("dialog") ? "story_intro" : name);
        if (current != null)
            screens.addElement(current);
        current = s;
        s.resetScroll();
        open(s);
    }

    /** Closes every screen, then opens the named one. */
    void replaceAll(String name)
    {
        screens.removeAllElements();
        current = null;
        goTo(name);
    }

    private void open(MenuScreen s)
    {
        // State 0 is a screen's opening state; the engine moves a skippable screen to 1 on the
        // first key.
        s.state = 0;
        s.setup();
    }

    /** Closes the current screen and returns to the one below. */
    public void back()
    {
        // With nothing below, back leaves the current screen open.
        if (screens.isEmpty())
            return;
        // The screen below is reloaded and set up again rather than kept as it was.
        current = screens.lastElement();
        screens.removeElementAt(screens.size() - 1);
        current.clearSelection();
        current.resetScroll();
        current.reload();
        open(current);
    }

    public void popScreen()
    {
        back();
    }

    /** The load step of the level being loaded. */
    public int getLoadStep()
    {
        return loadStep;
    }

    /** Ends the level's loading. */
    public void finishLoading()
    {
        loadStep = 9;
    }

    /** Closes every screen and opens the hub over the front end. */
    public void returnToHub()
    {
        game.endLevel();
        replaceAll("frontend");
        goTo("hub");
    }
}
