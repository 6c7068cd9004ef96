package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Options: the toggles change their labels and are saved; the language screen opens with back
 * and its choice changes the texts; reset asks first, then clears progress and purchases.
 */
public class OptionsTest extends GameTestBase
{
    @Test
    public void togglesLanguageAndReset() throws Exception
    {
        // Options is the entry one below the first on the main menu.
        toFrontEnd();
        down();
        select();
        MenuScreen options = waitScreen(OptionsScreen.class);
        assertEquals(TextResources.get(224, null).toString(), label("SOUND"));
        select();
        // One select on the sound row flips its label from text 224 to 223.
        assertEquals(TextResources.get(223, null).toString(), label("SOUND"));
        down();
        select();
        assertEquals(TextResources.get(244, null).toString(), label("VIBRATION"));
        // Loading the profile without leaving the screen shows that each toggle is saved at once.
        Profile saved = Profile.load();
        assertFalse(saved.soundOn);
        assertFalse(saved.vibrationOn);

        // language: back is allowed, and back returns to the options unchanged
        down();
        select();
        MenuScreen lang = waitScreen(LanguageScreen.class);
        // Icon 2 on the right soft key marks back as allowed here, unlike the first-run language
        // screen.
        assertEquals(2, lang.rightIcon);
        press(RIGHT_SOFT);
        // assertSame: back returns to the same options instance, not a new one.
        assertSame(options, waitScreen(OptionsScreen.class));
        // The cursor is still on the language row, so select reopens it.
        select();
        waitScreen(LanguageScreen.class);
        down();
        down();
        select();
        waitScreen(OptionsScreen.class);
        // The entry two below the cursor is saved as language 1.
        assertEquals(1, Profile.load().language);
        assertEquals("Русский", TextResources.get(276, null).toString());
        assertEquals(TextResources.get(84, null).toString(), label("LANGUAGE"));

        // reset: the prompt first; its right soft key leaves everything as it was
        app.profile.stage = 3;
        app.profile.energon = 500;
        app.profile.purchased[0] = true;
        app.profile.scoreTable.highestLevel = 5;
        down();
        select();
        assertTrue(options.widgets.get("resetprompt").visible);
        press(RIGHT_SOFT);
        assertFalse(options.widgets.get("resetprompt").visible);
        assertEquals(500, app.profile.energon);
        // The cursor stays on the reset row, so select brings the prompt back.
        select();
        press(LEFT_SOFT);
        assertFalse(options.widgets.get("resetprompt").visible);
        assertEquals(11, options.leftIcon);
        saved = Profile.load();
        assertEquals(-1, saved.stage);
        assertEquals(0, saved.energon);
        assertFalse(saved.purchased[0]);
        assertEquals(-1, saved.scoreTable.highestLevel);
        // The chosen language survives the reset.
        assertEquals(1, saved.language);
    }
}
