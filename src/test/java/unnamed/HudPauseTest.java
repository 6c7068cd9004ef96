/*
 * Plays level 3 under the HUD. A pointer held on the right touch area must register as key 8 down
 * and move the player. The life mask and energon digits must follow values changed in the scene.
 * The second test walks the pause menu in focus order: resume, the sound toggle, help and back,
 * restart through its prompt, and quit to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The HUD over a level: its touch pad moves the player, its bars and digits follow the level; and
 * the pause screen: resume, sound, help, restart and quit.
 */
public class HudPauseTest extends GameTestBase
{
    @Test
    public void touchPadBarsAndDigits() throws Exception
    {
        final LevelScene scene = LevelTest.start(3);
        MenuScreen hud = app.current;
        Widget pad = hud.widgets.get("right_touch_area");
        int x = scene.player.position.x;
        app.game.pointerPressed(pad.absX() + 8, pad.absY() + 8);
        frames(6);
        // Holding the pad is read as key 8 held, and releasing the pointer must clear it.
        assertTrue(GameEngine.isKeyDown(8));
        app.game.pointerReleased(pad.absX() + 8, pad.absY() + 8);
        frames(2);
        assertFalse(GameEngine.isKeyDown(8));
        assertTrue("the pad moved the player", scene.player.position.x > x);

        synchronized (app.game)
        {
            scene.hurtPlayer(40);
            scene.energonCount = 105;
        }
        final Widget mask = hud.widgets.get("life-bar-mask");
        waitFor("the life bar follows the hp", new Condition()
        {
            public boolean holds()
            {
                // Mask width is life as a percent of maxLife; for example, 60 of 100 gives 60. The
                // wait covers the frames the HUD needs to catch up.
                return mask.width == 100 * scene.life() / scene.maxLife();
            }
        });
        assertTrue(scene.life() < scene.maxLife());
        // Energon 105 shows as frames 1, 10 and 5, so a zero in the tens place is drawn with frame
        // 10.
        assertEquals(1, hud.widgets.get("eng_hundreds").frame);
        assertEquals(10, hud.widgets.get("eng_tens").frame);
        assertEquals(5, hud.widgets.get("eng_ones").frame);
    }

    @Test
    public void pauseResumeSoundHelpRestartQuit() throws Exception
    {
        final LevelScene scene = LevelTest.start(3);
        press(RIGHT_SOFT);
        MenuScreen pause = waitScreen(PauseScreen.class);
        int x = scene.player.position.x, timer = scene.stateTimer;
        frames(3);
        assertEquals("play stops under the pause", timer, scene.stateTimer);
        select();
        waitScreen(GameHud.class);
        assertSame(scene, app.game.getState());
        assertEquals(x, scene.player.position.x);

        press(RIGHT_SOFT);
        pause = waitScreen(PauseScreen.class);
        // Two DOWNs from resume reach sound. Each select toggles soundOn, first off and then back
        // on, and the label switches text.
        down();
        down();
        select();
        assertFalse(app.game.save.soundOn);
        assertEquals(TextResources.get(223, null).toString(), label("Sound"));
        select();
        assertTrue(app.game.save.soundOn);
        // Two more DOWNs reach help, whose right soft key returns to the same PauseScreen
        // instance.
        down();
        down();
        select();
        waitScreen(HelpScreen.class);
        press(RIGHT_SOFT);
        assertSame(pause, waitScreen(PauseScreen.class));

        assertSame("the focus is back on resume", pause.widgets.get("btn_resume"), pause.focused);
        // Restart is one step below resume and shows its prompt first; the left soft key confirms
        // it, and quit is five steps down.
        down();
        select();
        assertTrue(pause.widgets.get("restartprompt").visible);
        press(LEFT_SOFT);
        waitFor("the level starts anew", new Condition()
        {
            public boolean holds()
            {
                return app.game.getState() != scene && app.current instanceof GameHud;
            }
        });

        press(RIGHT_SOFT);
        pause = waitScreen(PauseScreen.class);
        for (int i = 0; i < 5; i++)
            down();
        select();
        assertTrue(pause.widgets.get("quitprompt").visible);
        press(LEFT_SOFT);
        waitScreen(MainMenuScreen.class);
        assertTrue(app.game.getState().isSkippable());
    }
}
