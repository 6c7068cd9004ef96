/*
 * Opens help from the front end by moving focus two buttons down. Holding DOWN and UP scrolls the
 * text box's fixed-point offset between 0 and a negative end. RIGHT then steps the toggle through
 * the about text and on, and the right soft key leaves.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Help/about: the text scrolls with up and down and stops at both ends; the toggle shows the about
 * text ending in the MIDlet-Version; back returns to the front end.
 */
public class HelpTest extends GameTestBase
{
    @Test
    public void scrollToggleAndBack() throws Exception
    {
        toFrontEnd();
        down();
        down();
        select();
        MenuScreen help = waitScreen(HelpScreen.class);
        final Widget box = help.widgets.get("textbox");
        // end is the most negative offset: the text's width beyond the box, negated in fixed
        // point. For example, text 400 wide in a 240 box gives -toFixed(160).
        final int end = -GameEngine.toFixed(help.widgets.get("fnt_sml").textWidth() - box.width);
        assertTrue(end < 0);
        assertEquals(0, box.offset);

        app.game.keyPressed(code(Canvas.DOWN));
        frames(4);
        assertTrue("down scrolls toward the end", box.offset < 0);
        // Jumps the offset to 256 fixed units short of the end so the held key reaches it quickly;
        // the test then checks that it lands exactly on end and stays there.
        box.offset = end + 256;
        waitFor("scrolled to the end", new Condition()
        {
            public boolean holds()
            {
                return box.offset == end;
            }
        });
        frames(4);
        assertEquals("it stops at the end", end, box.offset);
        app.game.keyReleased(code(Canvas.DOWN));
        app.game.keyPressed(code(Canvas.UP));
        frames(4);
        assertTrue("up scrolls back", box.offset > end);
        // Does the same near the start: 256 fixed units short of 0, which the held UP must reach
        // and not pass.
        box.offset = -256;
        waitFor("scrolled back to the start", new Condition()
        {
            public boolean holds()
            {
                return box.offset == 0;
            }
        });
        frames(4);
        assertEquals("it stops at the start", 0, box.offset);
        app.game.keyReleased(code(Canvas.UP));

        right();
        assertEquals(TextResources.get(16, null).toString(), label("HELP/ABOUT"));
        assertTrue(label("fnt_sml").startsWith(TextResources.get(5, null).toString()));
        assertTrue(label("fnt_sml").endsWith(app.getAppProperty("MIDlet-Version")));
        // Switching to the about text resets the scroll to 0.
        assertEquals(0, box.offset);
        right();
        assertEquals(TextResources.get(11, null).toString(), label("fnt_sml"));

        press(RIGHT_SOFT);
        waitScreen(MainMenuScreen.class);
    }
}
