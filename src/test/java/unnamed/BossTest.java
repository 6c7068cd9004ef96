/*
 * Drives boss encounters in running levels through the shared app. Each test starts a level, puts
 * the player near the current enemy and waits for the StoryScreen. It then dismisses the dialog
 * with keys and waits for the enemy's fight state. Any change to game objects happens inside
 * synchronized (app.game), so it cannot interleave with a frame. The static scene lets the helpers
 * reach the level each test started.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Bosses and in-level dialogs: a boss fight opens its stage's dialog over the level, play goes on
 * when it ends, the HUD's boss bar follows the boss, and the last boss down clears the level.
 */
public class BossTest extends GameTestBase
{
    static LevelScene scene;

    /** Moves the player to where the current boss's sequence starts. */
    static void approach() throws Exception
    {
        synchronized (app.game)
        {
            Enemy e = (Enemy) scene.currentEnemy;
            // Places the player 110 world units, in fixed point, before the enemy's placement.
            // This is done under the game lock so a frame never sees a half-moved player.
            scene.player.position.x = e.placement.position.x - GameEngine.toFixed(110);
        }
    }

    static void dialog(final int stage) throws Exception
    {
        waitScreen(StoryScreen.class);
        // The scene must also report the expected story stage, with currentState 3, while the
        // dialog is up.
        assertEquals(stage, scene.storyStage);
        assertEquals(3, scene.currentState);
    }

    static void fight(final Enemy e, final int state) throws Exception
    {
        waitFor("fight", new Condition()
        {
            public boolean holds()
            {
                // This holds only once the enemy has reached the given state and the GameHud is
                // current again in place of the dialog screen.
                return e.state == state && app.current instanceof GameHud;
            }
        });
    }

    @Test
    public void mission9DialogThenBossFightClearsLevel() throws Exception
    {
        scene = LevelTest.start(9);
        Boss boss = (Boss) scene.currentEnemy;
        approach();
        dialog(15);
        // Two confirms step the dialog forward before the camera position is checked.
        select();
        select();
        // the third frame shows marker 15
        assertEquals(GameEngine.toFixed(700 - 120), scene.cameraPos.x);
        press(RIGHT_SOFT);
        fight(boss, 19);
        assertTrue(scene.bossActive);
        assertEquals(GameEngine.toFixed(900), boss.position.x);
        Widget fill = app.current.widgets.get("boss_fill_mask");
        synchronized (app.game)
        {
            boss.hit(100);
        }
        frames(3);
        // After 100 damage and three frames, the boss fill mask is expected to be 66 pixels wide.
        assertEquals(66, fill.width);
        // the highlight sits at the fill's end, inside the bar
        Widget top = fill.children.elementAt(0), bar = app.current.widgets.get("boss_bar");
        assertEquals(fill.absX() + 66, top.absX());
        assertTrue(top.absY() >= bar.absY() && top.absY() + top.height <= bar.absY() + bar.height);
        assertTrue(top.absX() + top.width <= bar.absX() + bar.width);
        // drainLevel lags behind the fill, so just after the hit it must still exceed the new
        // width.
        assertTrue(boss.drainLevel > fill.width);
        synchronized (app.game)
        {
            // A 1000-point hit should end the boss; the level then moves to LevelResultScreen with
            // phase 7.
            boss.hit(1000);
        }
        waitScreen(LevelResultScreen.class);
        assertEquals(7, scene.phase);
    }

    @Test
    public void mission13WalkerFightOpensDialog24ThenTheBossWaits() throws Exception
    {
        scene = LevelTest.start(13);
        Walker walker = (Walker) scene.currentEnemy;
        // At stage 1 the walker's init adds 120 * 1 = 120 hp on top of the base value.
        assertEquals(1, walker.stage);
        approach();
        dialog(24);
        press(RIGHT_SOFT);
        fight(walker, 1);
        assertTrue(scene.escorting);
        synchronized (app.game)
        {
            walker.hit(1000);
        }
        // Once the walker falls, the next current enemy is kind 13 and escorting ends, so a fresh
        // approach opens dialog 25.
        assertEquals(13, scene.currentEnemy.kind);
        assertFalse(scene.escorting);
        approach();
        dialog(25);
    }

    @Test
    public void mission2EscortGlidesToTheBossThenDialog4() throws Exception
    {
        scene = LevelTest.start(2);
        Boss boss = (Boss) scene.currentEnemy;
        approach();
        // Two frames after the approach, the story stage is already 4 and the camera is gliding
        // while escorting, before the StoryScreen shows.
        frames(2);
        assertEquals(4, scene.storyStage);
        assertTrue(scene.escorting && scene.cameraPos.active);
        assertEquals(0, boss.spawnData.parent.typeId);
        dialog(4);
        // While the dialog is up, the boss stands at 930 world units.
        assertEquals(GameEngine.toFixed(930), boss.position.x);
        press(RIGHT_SOFT);
        fight(boss, 19);
    }

    @Test
    public void level14PlaysStage28ThenReturnsToHub() throws Exception
    {
        synchronized (app.game)
        {
            // The level is started by hand because this test expects dialog 28 straight away
            // instead of waiting for play.
            app.game.setLevel(14);
            app.game.startLevel();
            scene = app.game.getScene();
        }
        dialog(28);
        select();
        press(RIGHT_SOFT);
        waitScreen(MissionHubScreen.class);
        assertFalse(app.game.getState() instanceof LevelScene);
    }
}
