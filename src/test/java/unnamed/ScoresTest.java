/*
 * Drives the high-score screen with simulated key presses from the front end: it seeds and saves
 * two top scores, opens the screen, browses levels with left and right, then confirms the reset
 * and goes back. The two group widgets take turns showing a level, so each check reads the group
 * that is visible at that moment.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * High scores: left and right browse levels 0 to 13, the arrow at an end hides, and the reset
 * prompt clears the saved scores.
 */
public class ScoresTest extends GameTestBase
{
    @Test
    public void browseAndReset() throws Exception
    {
        toFrontEnd();
        // The scores are seeded and saved before the screen opens, so both the first display and
        // the later reset act on stored values.
        app.game.scoreTable.levelScores[0][0] = 1234;
        app.game.scoreTable.levelScores[1][0] = 777;
        app.game.scoreTable.saveScores();
        // The test expects the scores entry to be three steps below the first front-end entry.
        for (int i = 0; i < 3; i++)
            down();
        select();
        MenuScreen scores = waitScreen(ScoresScreen.class);
        Widget group1 = scores.widgets.get("Scores group 1");
        Widget group2 = scores.widgets.get("Scores group 2");
        assertEquals("1. 1234", group1.children.get("scores").items.elementAt(0).label.toString());
        assertFalse(scores.widgets.get("arrow_l").visible);
        // At level 0 a left press is ignored, so the left arrow stays hidden.
        left();
        assertFalse(scores.widgets.get("arrow_l").visible);

        // Going from level 0 to level 1 swaps the visible group from 1 to 2, and the shown name is
        // GameData.levelNameIds indexed by the level.
        right();
        assertTrue(group2.visible);
        assertFalse(group1.visible);
        assertEquals(TextResources.get(GameData.levelNameIds[1], null).toString(),
                group2.children.get("level mask").children.get("LEVEL NAME").label.toString());
        assertEquals("1. 777", group2.children.get("scores").items.elementAt(0).label.toString());
        assertTrue(scores.widgets.get("arrow_l").visible);
        // From level 1, thirteen presses would reach 14, but the name check shows browsing stops
        // at 13.
        for (int i = 0; i < 13; i++)
            right();
        assertFalse("the right arrow hides at level 13", scores.widgets.get("arrow_r").visible);
        assertEquals(TextResources.get(GameData.levelNameIds[13], null).toString(),
                group2.children.get("level mask").children.get("LEVEL NAME").label.toString());

        press(LEFT_SOFT);
        assertTrue(scores.widgets.get("reset_scores_prompt").visible);
        press(LEFT_SOFT);
        assertFalse(scores.widgets.get("reset_scores_prompt").visible);
        // Profile.load reads the stored table again, so these zeros show the reset reached storage
        // and not only memory.
        assertEquals(0, Profile.load().scoreTable.levelScores[0][0]);
        assertEquals(0, Profile.load().scoreTable.levelScores[1][0]);

        press(RIGHT_SOFT);
        waitScreen(MainMenuScreen.class);
    }
}
