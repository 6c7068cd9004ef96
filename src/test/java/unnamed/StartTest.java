package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Start: the intro plays and closes by itself; a first run asks for the language with no back, and
 * the choice opens the front end in that language.
 */
public class StartTest extends GameTestBase
{
    @Test
    public void introThenLanguageThenFrontEnd() throws Exception
    {
        // The intro closes by itself, so the test only waits for it to play and presses nothing.
        waitFor("the intro plays", new Condition()
        {
            public boolean holds()
            {
                return app.current instanceof IntroScreen && app.game.introPlayer.isPlaying();
            }
        });
        MenuScreen lang = waitScreen(LanguageScreen.class);
        // no back on the first run: the right soft key has no icon, and neither it nor the back key
        // leaves
        press(RIGHT_SOFT);
        // Neither the right soft key nor the back key leaves this screen.
        assertSame(lang, app.current);
        press(CLEAR);
        assertSame(lang, app.current);
        // Two downs pick language 1, as in the options.
        down();
        down();
        select();
        MenuScreen menu = waitScreen(MainMenuScreen.class);
        assertEquals(1, app.profile.language);
        assertEquals(TextResources.get(132, null).toString(),
                menu.widgets.get("newgame_btn").children.elementAt(0).label.toString());
        // The first-run choice is saved.
        assertEquals(1, Profile.load().language);
    }
}
