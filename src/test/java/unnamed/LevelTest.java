/*
 * Starts missions by setting the level and calling startLevel under the game lock. It then waits
 * until the GameHud is current and currentState is 2 before driving keys or changing the scene.
 * The static scene and helpers are reused by other test classes. Later tests call camera methods
 * and scene.update(0) directly inside the lock, so exact fixed-point results can be checked
 * without frame timing.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A level loads and plays: the player moves and fires, groups start assaults whose waves follow
 * one another, and the level ends cleared or lost. Then the rules LevelScene rests on.
 */
public class LevelTest extends GameTestBase
{
    static LevelScene scene;

    /** Rolls out on mission id and waits for play under the HUD. */
    static LevelScene start(int id) throws Exception
    {
        synchronized (app.game)
        {
            app.game.setLevel(id);
            app.game.startLevel();
            // Reading getScene in the same lock as startLevel keeps a frame from running between
            // them.
            scene = app.game.getScene();
        }
        waitFor("play", new Condition()
        {
            public boolean holds()
            {
                // Waits for both the GameHud and currentState 2, the state the tests treat as
                // play.
                return app.current instanceof GameHud && scene.currentState == 2;
            }
        });
        return scene;
    }

    static void hold(int action, int n) throws Exception
    {
        // Holds the key for n frames of 70 ms, then releases it and waits one more frame so the
        // release is handled before the caller asserts.
        app.game.keyPressed(code(action));
        frames(n);
        app.game.keyReleased(code(action));
        frames(1);
    }

    @Test
    public void missionLoadsPlayerMovesFiresAndScrollsForward() throws Exception
    {
        start(1);
        // Mission 1 finishes loading at step 9. The camera spans 240 units, and worldWidth is the
        // level's 1200 less one camera width, so 960.
        assertEquals(9, app.getLoadStep());
        assertEquals(GameEngine.toFixed(240), scene.cameraWidth);
        assertEquals(GameEngine.toFixed(1200 - 240), scene.worldWidth);
        int x = scene.player.position.x;
        hold(Canvas.RIGHT, 12);
        assertTrue("moved right", scene.player.position.x > x + GameEngine.toFixed(20));
        // With the player put at 400, holding RIGHT must push the camera past 280.
        scene.player.position.x = GameEngine.toFixed(400);
        hold(Canvas.RIGHT, 3);
        int cam = scene.cameraPos.x;
        assertTrue("scrolled", cam > GameEngine.toFixed(280));
        hold(Canvas.LEFT, 15);
        // The camera may move back at most half its width: for a 240-wide camera, 120 units behind
        // the point reached.
        assertTrue("never back", scene.cameraPos.x >= cam - (scene.cameraWidth >> 1));
        // The left soft key fires, and the shot list must be non-empty two frames later.
        app.game.keyPressed(LEFT_SOFT);
        frames(2);
        assertTrue("fired", scene.shots.size() > 0);
        app.game.keyReleased(LEFT_SOFT);
    }

    @Test
    public void groupAssaultWavesThenLevelClearedOpensResults() throws Exception
    {
        start(1);
        Actor group;
        synchronized (app.game)
        {
            group = scene.endGroup;
            // With the start group's status set to 3 and the player 2 units past the end group, an
            // assault should start with two attackers queued.
            scene.startGroup.status = 3;
            scene.player.position.x = group.position.x + GameEngine.toFixed(2);
        }
        waitFor("assault", new Condition()
        {
            public boolean holds()
            {
                return scene.attackActive && scene.pendingAttackers.size() == 2;
            }
        });
        int killed = scene.stats.enemyCount;
        // Waves 2 and 3 each hold two attackers aimed at the end group. Killing one wave lets the
        // next queue, for four kills in all.
        for (int wave = 2; wave <= 3; wave++)
        {
            synchronized (app.game)
            {
                for (int i = 0; i < scene.pendingAttackers.size(); i++)
                {
                    Enemy e = (Enemy) scene.pendingAttackers.elementAt(i);
                    assertEquals(wave, e.wave);
                    assertSame(group, e.target);
                    e.hit(1000);
                }
            }
            frames(3);
        }
        assertEquals(killed + 4, scene.stats.enemyCount);
        assertTrue(scene.stats.destruction > 0);
        waitFor("complete", new Condition()
        {
            public boolean holds()
            {
                // A cleared level shows LevelIntroScreen with phase 7 before the results screen,
                // and the scene stays the game state there.
                return app.current instanceof LevelIntroScreen && scene.phase == 7;
            }
        });
        waitScreen(LevelResultScreen.class);
        assertSame(scene, app.game.getState());
    }

    @Test
    public void playerDestroyedOpensGameOver() throws Exception
    {
        start(3);
        synchronized (app.game)
        {
            scene.hurtPlayer(1000);
        }
        // A 1000-point hurt leaves life at 0, and GameOverScreen follows.
        assertEquals(0, scene.life());
        waitScreen(GameOverScreen.class);
    }

    @Test
    public void pauseRestartStartsTheLevelAnewWhenPlayComesBack() throws Exception
    {
        start(3);
        press(RIGHT_SOFT);
        waitScreen(PauseScreen.class);
        synchronized (app.game)
        {
            // onAction is called directly under the lock. The restart takes effect once play comes
            // back, and by then restartRequested is cleared.
            app.current.onAction(null, "restart");
        }
        waitFor("restarted", new Condition()
        {
            public boolean holds()
            {
                return app.game.getState() != scene;
            }
        });
        assertFalse(app.restartRequested);
    }

    @Test
    public void energonPickedUpIsCounted() throws Exception
    {
        start(3);
        synchronized (app.game)
        {
            // The first actor is killed and the player moved onto it, so its energon is picked up
            // within three frames. The stats and the HUD counter must then agree.
            Enemy e = (Enemy) scene.actors.elementAt(0);
            e.hit(1000);
            scene.player.position.x = e.position.x;
            scene.player.position.y = e.position.y;
        }
        frames(3);
        assertTrue(scene.stats.energon > 0);
        assertEquals(scene.stats.energon, scene.energonCount);
        assertEquals(1, scene.stats.enemyCount);
    }

    @Test
    public void tutorialStepsThroughSixBoxes() throws Exception
    {
        start(0);
        Widget box = app.current.widgets.get("tutorial_box");
        assertTrue(box.visible);
        int x = scene.player.position.x;
        // Six selects step through and close the tutorial boxes, after which movement works.
        for (int i = 0; i < 6; i++)
            select();
        assertFalse(box.visible);
        hold(Canvas.RIGHT, 5);
        assertTrue(scene.player.position.x > x);
    }

    @Test
    public void cameraModesStepToTheirTargets() throws Exception
    {
        start(3);
        synchronized (app.game)
        {
            // glideTo with 4 must put the camera exactly at 300 and inactive within eight frames.
            scene.cameraPos.glideTo(300, 0, 4);
        }
        frames(8);
        assertEquals(GameEngine.toFixed(300), scene.cameraPos.x);
        assertFalse(scene.cameraPos.active);
        synchronized (app.game)
        {
            // moveTo steps at a fixed speed of 50 units per update, so going from 300 toward 100
            // one update gives 250.
            scene.cameraPos.moveTo(100, 0, GameEngine.toFixed(50));
            scene.update(0);
            assertEquals(GameEngine.toFixed(250), scene.cameraPos.x);
            // easeTo with 2 covers half the gap per update, so going from 250 toward 200 gives
            // 225.
            scene.cameraPos.easeTo(200, 0, 2);
            scene.update(0);
            assertEquals(GameEngine.toFixed(225), scene.cameraPos.x);
            // A position beyond the world is clamped to worldWidth on the next update.
            scene.cameraPos.setPosition(5000, 0);
            scene.update(0);
            assertEquals(scene.worldWidth, scene.cameraPos.x);
        }
    }

    @Test
    public void placementsSpawnAndWavesQueueByParent() throws Exception
    {
        // LevelData is built without starting the level. Level 3 is 1200 wide, and its first scene
        // actor is a Group that parents spawn 5.
        LevelData d = LevelData.forLevel(3);
        assertEquals(GameEngine.toFixed(1200), d.width);
        assertEquals(2, d.sceneActors.size());
        Actor g = (Actor) d.sceneActors.elementAt(0);
        assertTrue(g instanceof Group);
        assertSame(g, ((Actor) d.spawns.elementAt(5)).parent);
        start(3);
        synchronized (app.game)
        {
            Enemy e = (Enemy) scene.actors.elementAt(0);
            // The first placement is typeId 30 at 268, and the player starts at 38.
            assertEquals(30, e.placement.typeId);
            assertEquals(GameEngine.toFixed(268), e.position.x);
            assertEquals(GameEngine.toFixed(38), scene.player.position.x);
            assertEquals(7, scene.levelData.spawns.size());
            // beginAssault queues two attackers and sets assaultStep to 3. Emptying the queue and
            // updating then queues the next wave, wave 3.
            scene.beginAssault(scene.startGroup);
            assertEquals(2, scene.pendingAttackers.size());
            assertEquals(3, scene.assaultStep);
            scene.pendingAttackers.removeAllElements();
            scene.update(0);
            assertEquals(2, scene.pendingAttackers.size());
            assertEquals(3, ((Actor) scene.pendingAttackers.elementAt(0)).wave);
            scene.pendingAttackers.removeAllElements();
            scene.update(0);
            // the empty wave ends the assault, which is resolved: the limit is the start point
            assertFalse(scene.attackActive);
            assertEquals(GameEngine.toFixed(38), scene.limitPoint.x);
        }
    }
}
