/*
 * The two tests run in name order and share the running app. b_ opens with a right soft press that
 * is expected to reach the main menu, which holds because a_ ends on the mission hub. a_ steps
 * through story stage 0 and its skip path, and b_ limits the hub with highestLevel, browses areas
 * and missions, then rolls out into the level intro and waits for loading.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game: story stage 0 frame by frame, then the hub; the next play opens the hub at once. The
 * hub browses the missions reached, and roll out loads the level under its intro.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryHubTest extends GameTestBase
{
    /**
     * Passes only when the box is visible and its text/fnt_sml label equals the string for textId.
     */
    private static boolean shows(MenuScreen s, String box, int textId)
    {
        Widget w = s.widgets.get(box);
        return w.visible && w.childMap.get("text").childMap.get("fnt_sml").label.toString()
                .equals(TextResources.get(textId, null).toString());
    }

    @Test
    public void a_storyThenHub() throws Exception
    {
        // Selecting the first entry starts a new game, so stage becomes 0 and the story opens.
        toFrontEnd();
        select();
        MenuScreen story = waitScreen(StoryScreen.class);
        assertEquals(0, app.profile.stage);
        assertTrue(shows(story, "narrator_box", 43));
        // Select and the left soft key both advance the story, each showing the next box and
        // hiding the one before: narrator, then top, then bottom.
        select();
        assertTrue(shows(story, "top_box", 86));
        assertFalse(story.widgets.get("narrator_box").visible);
        press(LEFT_SOFT);
        assertTrue(shows(story, "bottom_box", 119));
        assertFalse(story.widgets.get("top_box").visible);
        select();
        waitScreen(MissionHubScreen.class);
        assertEquals(0, Profile.load().stage);
        press(RIGHT_SOFT);
        waitScreen(MainMenuScreen.class);
        // Once stage 0 is stored, New Game opens the hub without the story. Setting stage back to
        // -1 below brings the story back.
        select();
        waitScreen(MissionHubScreen.class);

        // a story skipped with the right soft key opens the hub too
        press(RIGHT_SOFT);
        waitScreen(MainMenuScreen.class);
        app.profile.stage = -1;
        select();
        waitScreen(StoryScreen.class);
        // The right soft key skips the remaining story frames.
        press(RIGHT_SOFT);
        waitScreen(MissionHubScreen.class);
    }

    /**
     * Only wraps label for the hub's text widgets.
     */
    private static String hubText(String widget)
    {
        return label(widget);
    }

    @Test
    public void b_hubBrowsesMissionsReached() throws Exception
    {
        // Set before the hub is reopened, so the hub opens on mission 5 and cannot browse beyond
        // it.
        app.game.scoreTable.highestLevel = 5;
        press(RIGHT_SOFT);
        waitScreen(MainMenuScreen.class);
        select();
        MenuScreen hub = waitScreen(MissionHubScreen.class);
        Widget top = hub.widgets.get("higher_arrows"), bottom = hub.widgets.get("lower_arrows");
        assertEquals(TextResources.get(GameData.levelNameIds[5], null).toString(), hubText("Mission Name variable"));
        assertEquals(TextResources.get(18, null).toString(), hubText("Mission Description Variable"));
        assertEquals(TextResources.get(24, null).toString(), hubText("AREA VARIABLE"));
        assertFalse("mission 5 is the last reached", bottom.children.get("arrow_r").visible);
        assertFalse("area 2 is the last reached", top.children.get("arrow_r").visible);
        // At the last mission reached, a right press leaves mission 5 shown.
        right();
        assertEquals(TextResources.get(GameData.levelNameIds[5], null).toString(), hubText("Mission Name variable"));

        // Focus starts on the area row: left moves to area 1, which opens on mission 3. Two down
        // presses then move focus to the mission row.
        left();
        assertEquals(TextResources.get(102, null).toString(), hubText("AREA VARIABLE"));
        assertEquals(TextResources.get(GameData.levelNameIds[3], null).toString(), hubText("Mission Name variable"));
        down();
        down();
        right();
        assertEquals(TextResources.get(GameData.levelNameIds[4], null).toString(), hubText("Mission Name variable"));
        // Two frames are run so the arrows reflect the move before they are checked.
        frames(2);
        assertFalse("mission 4 ends area 1", bottom.children.get("arrow_r").visible);
        assertTrue(bottom.children.get("arrow_l").visible);

        // The left soft key rolls out: the game state takes level 4 and the intro shows its name.
        press(LEFT_SOFT);
        MenuScreen intro = waitScreen(LevelIntroScreen.class);
        assertEquals(4, app.game.getState().levelId);
        assertEquals(TextResources.get(GameData.levelNameIds[4], null).toString(), label("LEVEL x"));
        assertEquals(TextResources.get(74, null).toString(), label("GET READY!"));
        // The wait ends when getLoadStep returns 9, the step this condition takes as the loaded
        // level.
        waitFor("the level loaded", new Condition()
        {
            public boolean holds()
            {
                return app.getLoadStep() == 9;
            }
        });
    }
}
