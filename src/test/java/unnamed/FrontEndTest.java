/*
 * Walks the main menu's focus over its five buttons with the DOWN and UP key codes. It then
 * toggles the exit prompt with the right soft key and the clear key, and confirms it with the left
 * soft key. After that, MicroEmulator's current MIDlet must no longer be the GameApp.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Front end: the focus moves over its buttons, the exit prompt opens and closes with the soft keys,
 * and confirming it ends the MIDlet.
 */
public class FrontEndTest extends GameTestBase
{
    @Test
    public void focusAndExitPrompt() throws Exception
    {
        MenuScreen menu = toFrontEnd();
        String[] buttons = { "newgame_btn", "options_btn", "helpabout_btn", "highscore_btn", "exit_btn" };
        assertSame(menu.widgets.get(buttons[0]), menu.focused);
        for (int i = 1; i < buttons.length; i++)
        {
            down();
            assertSame(menu.widgets.get(buttons[i]), menu.focused);
        }
        // A further DOWN on the last button must keep the focus there rather than wrap to the
        // first.
        down();
        assertSame("the focus stops at the last button", menu.widgets.get("exit_btn"), menu.focused);
        up();
        assertSame(menu.widgets.get("highscore_btn"), menu.focused);

        Widget prompt = menu.widgets.get("exitprompt");
        press(RIGHT_SOFT);
        assertTrue(prompt.visible);
        press(RIGHT_SOFT);
        assertFalse("its right soft key hides it", prompt.visible);
        press(CLEAR);
        assertTrue("back opens it too", prompt.visible);
        press(LEFT_SOFT);
        waitFor("the MIDlet ended", new Condition()
        {
            public boolean holds()
            {
                return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameApp);
            }
        });
    }
}
