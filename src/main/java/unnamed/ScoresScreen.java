/*
 * High-score browser over levels 0 to 13. next_level and prev_level step levelIndex, set the level
 * icon frame and refill one of two score groups while the other is hidden: even levels use group 1
 * and odd levels group 2. A reset prompt opens from the soft key or from keys 32 and 16, and it
 * swaps the soft keys to a confirm action. That action clears and saves the score table and
 * refills the visible group.
 */
package unnamed;

import java.util.Vector;

public final class ScoresScreen extends MenuScreen implements ActionListener {
  // where we are browsing to
  private int levelIndex;

  public ScoresScreen(AppContext app) {
    super(app);
    interactive = true;
    levelIndex = 0;
  }

  public boolean onAction(Widget widget, String action) {
    if (action.equals("next_level")) {
      boolean draw = false;

      // Level 13 is the last; at the end nothing is redrawn, but the arrows are still refreshed.
      if (levelIndex < 13) {
        draw = true;
        levelIndex++;
      }

      if (draw) {
        // Frame 7 is used when stepping forward and 10 when stepping back, set on both groups'
        // level mask.
        setLevelMask(7);
        refreshScores();
      }

      updateArrows();
    } else if (action.equals("prev_level")) {
      boolean draw = false;

      if (levelIndex > 0) {
        draw = true;
        levelIndex--;
      }

      if (draw) {
        setLevelMask(10);
        refreshScores();
      }

      updateArrows();
    } else if (action.equals("confirm_reset_scores")) {
      context.game.scoreTable.clearScores();
      context.game.scoreTable.saveScores();
      Widget g1 = widgets.get("Scores group 1");
      Widget g2 = widgets.get("Scores group 2");

      // Refills whichever group is selected, so the cleared scores show at once.
      if (g1.selected) {
        fillScores(g1);
      } else {
        fillScores(g2);
      }

      setSoftKeys(8, 2);
    } else if (action.equals("hide reset_scores_prompt")) {
      setSoftKeys(8, 2);
      setSoftKeyAction("show reset_scores_prompt", "back",
        "back"
      );
    } else if (action.equals("show reset_scores_prompt")) {
      setSoftKeys(0, 1);
      // The left soft key carries two action names joined by a comma: confirm, then hide the
      // prompt.
      setSoftKeyAction( "confirm_reset_scores" + "," +
        "hide reset_scores_prompt",
        "hide reset_scores_prompt",
        "hide reset_scores_prompt"
      );
    }

    return super.onAction(widget, action);
  }

  public void onEnter() {
    setSoftKeys(8, 2);
    setSoftKeyAction("show reset_scores_prompt", "back",
      "back"
    );

    arrows = widgets.get("arrows");
    arrows.show();
    
    Widget hs = widgets.get("HIGH SCORES");
    hs.label = TextResources.getText(79, null);
    
    Widget prompt = widgets.get("RESET SCORES?");
    prompt.label = TextResources.getText(152, null);
    prompt.update();
    

    Widget group1 = widgets.get("Scores group 1");
    fillScores(group1);
    updateArrows();

    super.onEnter();
  }

  public boolean onKey(InputEvent event) {
    if (state != 1) return false;

    Widget l = widgets.get("arrow_l");
    Widget r = widgets.get("arrow_r");

    // An arrow shows state 1 while its key is down and 0 after release.
    if (event.key == 4) {
      MenuScreen.setArrowState(l, event.action == 0 ? 1: 0);
    }

    if (event.key == 8) {
      MenuScreen.setArrowState(r, event.action == 0 ? 1: 0);
    }

    // The base class gets the key first; only keys it leaves unhandled reach the back and reset
    // handling below.
    if (super.onKey(event)) return true;

    if (event.key == 64 && event.action == 1) {
      context.back();
    } else if (
      (event.key == 32 || event.key == 16) &&
      event.action == 1
    ) {
      // shows the "reset high scores?" prompt
      Widget t = widgets.get("reset_scores_prompt");

      // No prompt opens while the prompt is already shown.
      if (t.visible) return false;

      showWidget("reset_scores_prompt");
      setSoftKeys(0, 1);
      setSoftKeyAction( "confirm_reset_scores" + "," +
        "hide reset_scores_prompt",
        "hide reset_scores_prompt",
        "hide reset_scores_prompt"
      );
    } else {
      // Returns false for keys that neither the base class nor this method handles.
      return false;
    }

    return true;
  }

  private void fillScores(Widget group) {
    Widget levelName;
    
	// LEVEL NAME sits under level mask in groups that have one, otherwise directly in the group.
	if(group.children.containsKey("level mask"))
		levelName = group.children.get("level mask").children.get("LEVEL NAME");
	else
		levelName = group.children.get("LEVEL NAME");
    
    short[] levelNameIds = GameData.levelNameIds;
    levelName.label = TextResources.getText(levelNameIds[levelIndex], null);
    levelName.update();

    Widget frame = group.children.get("scores");
    Vector v = frame.items;

    for (int i = 0; i < v.size(); i++) {
      Widget score = (Widget) v.elementAt(i);
      // Each item shows rank and score: item 0 with a score of 1200 reads "1. 1200".
      score.label = new TextLabel(new StringBuffer().append(i + 1).append(". ").
        append(context.game.scoreTable.levelScores[levelIndex][i]).toString()
      );
    }
  }

  private void refreshScores() {
    Widget group1 = widgets.get("Scores group 1");
    Widget group2 = widgets.get("Scores group 2");

    // Odd levels use group 2: levelIndex 3 fills and shows group 2 and hides group 1.
    boolean right = (levelIndex & 1) == 1;

    if (right) {
        fillScores(group2);
        group2.showGroup();
        group1.hideGroup();
    } else {
        fillScores(group1);
        group1.showGroup();
        group2.hideGroup();
    }
  }

  private void updateArrows() {
    Widget l = widgets.get("arrow_l");
    Widget r = widgets.get("arrow_r");
    // Arrows hide at the ends, 0 and 13, and both go back to state 0.
    MenuScreen.setArrowVisible(l, levelIndex != 0);
    MenuScreen.setArrowVisible(r, levelIndex != 13);
    MenuScreen.setArrowState(r, 0);
    MenuScreen.setArrowState(l, 0);
  }
  
  //sets the animation frame for the level icon next to the level name
  private void setLevelMask(int frame)
  {
	  Widget g1 = widgets.get("Scores group 1");
	  Widget g2 = widgets.get("Scores group 2");
	  
	  Widget mask = g1.children.get("level mask");
	  mask.animStart = (short) frame;
	  mask.animEnd = (short) frame;
	  mask = g2.children.get("level mask");
	  mask.animStart = (short) frame;
	  mask.animEnd = (short) frame;
  }
}
