/*
 * Runs in name order, a_, b_ then c_, all on one emulator started for the class. a_ reaches the
 * front end, clears level 0 with set stats, and follows the results into the save, hub and score
 * table. b_ loses level 3 twice to check both game-over choices. c_ marks upgrades as bought, then
 * checks their effect in a new level.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level end: the results count down into the total, which is saved with the level's energon and
 * opens the next mission; the shop prompt leads on. Game over retries the level or goes to the hub.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest extends GameTestBase
{
    private static int shown(String widget)
    {
        // Totals are read from label text, so each label must hold only digits.
        return Integer.parseInt(label(widget));
    }

    @Test
    public void a_clearedLevelTalliesResultsIntoScoresAndHub() throws Exception
    {
        toFrontEnd();
        final LevelScene scene = LevelTest.start(0);
        synchronized (app.game)
        {
            scene.stats.energon = 40;
            scene.stats.destruction = 100;
            scene.stats.enemyCount = 3;
            // endFight is called under the game lock with the stats already set, so the tally
            // starts from these values.
            scene.endFight();
        }
        MenuScreen intro = waitScreen(LevelIntroScreen.class);
        assertEquals(TextResources.get(58, null).toString(), label("COMPLETE!"));
        waitScreen(LevelResultScreen.class);
        // The total is the sum of 40 energon, 100 destruction, the constants 30 and 500, and the
        // time bonus; for example, a time bonus of 200 gives 870.
        final int total = 40 + 100 + 30 + 500 + scene.getTimeBonus();
        assertEquals(total, app.game.scoreTable.levelScores[0][0]);
        // Clearing the level must already have saved: a freshly loaded Profile shows highest level
        // 1 and the 40 energon.
        assertEquals(1, Profile.load().scoreTable.highestLevel);
        assertEquals(40, Profile.load().energon);

        int counted = shown("Total PTS");
        frames(2);
        int later = shown("Total PTS");
        // The part labels count down as the total counts up, so their remaining sum is exactly
        // what the total still lacks.
        assertTrue("the total counts up", later > counted && later < total);
        assertEquals("by 10 a frame at most", total - later,
                shown("Enemies PTS") + shown("Health PTS") + shown("Destruction PTS") + shown("Time PTS")
                        + shown("Energon PTS") + shown("Boss PTS"));
        select();
        waitFor("the rest is counted at once", new Condition()
        {
            public boolean holds()
            {
                return Integer.parseInt(label("Total PTS")) == total;
            }
        });
        frames(2);
        // A select after the count opens the shop prompt. Its right soft key goes to the hub
        // instead, which names mission 1, the level opened next.
        select();
        assertTrue(app.current.widgets.get("shopprompt").visible);
        press(RIGHT_SOFT);
        MenuScreen hub = waitScreen(MissionHubScreen.class);
        assertEquals(TextResources.get(GameData.levelNameIds[1], null).toString(), label("Mission Name variable"));
        press(RIGHT_SOFT);
        waitScreen(MainMenuScreen.class);
        for (int i = 0; i < 3; i++)
            down();
        select();
        MenuScreen scores = waitScreen(ScoresScreen.class);
        // A score row reads rank, dot, space and score, so the first row shows this total.
        assertEquals("1. " + total, scores.widgets.get("Scores group 1").children.get("scores").items.elementAt(0)
                .label.toString());
    }

    @Test
    public void b_gameOverRetriesOrGoesToTheHub() throws Exception
    {
        final LevelScene first = LevelTest.start(3);
        synchronized (app.game)
        {
            // A 1000-point hit leaves no life. On game over, the left soft key restarts the same
            // level id and the right one goes to the hub.
            first.hurtPlayer(1000);
        }
        waitScreen(GameOverScreen.class);
        press(LEFT_SOFT);
        waitFor("the level starts anew", new Condition()
        {
            public boolean holds()
            {
                return app.game.getState() != first && app.current instanceof GameHud;
            }
        });
        assertEquals(3, app.game.getState().levelId);
        synchronized (app.game)
        {
            app.game.getScene().hurtPlayer(1000);
        }
        waitScreen(GameOverScreen.class);
        press(RIGHT_SOFT);
        waitScreen(MissionHubScreen.class);
        assertTrue(app.game.getState().isSkippable());
    }

    @Test
    public void c_ownedUpgradesTakeEffectInPlay() throws Exception
    {
        // Purchases 0, 5 and 11 are set before the level starts so the new scene reads them. The
        // expected results are max life 120, shot power 14, and a 20-point hurt costing 18.
        app.profile.purchased[0] = true;
        app.profile.purchased[5] = true;
        app.profile.purchased[11] = true;
        LevelScene scene = LevelTest.start(3);
        assertEquals("armour raises the life", 120, scene.maxLife());
        assertEquals(120, scene.player.hp);
        assertEquals("the cannon hits harder", 14, scene.shotPower());
        synchronized (app.game)
        {
            scene.hurtPlayer(20);
        }
        assertEquals("the shield takes a tenth off", 102, scene.player.hp);
    }
}
