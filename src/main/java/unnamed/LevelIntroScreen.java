/*
 * Fills the level intro labels: the current level's name goes into LEVEL x, then GET READY! text
 * is set when game.phase is 1, or COMPLETE! text when it is 7.
 */
package unnamed;

public final class LevelIntroScreen extends MenuScreen {
  public LevelIntroScreen(AppContext context) {
    super(context);
  }
  
  public void onEnter() {
    short[] levelNameIds = GameData.levelNameIds;
    GameState game = context.game.getState();
    Widget levelX = widgets.get("LEVEL x");

    TextResources.getText(levelNameIds[game.levelId], levelX.label);
    levelX.update();

    if (game.phase == 1) {  // start level
      Widget getReady = widgets.get("GET READY!");
      getReady.label = TextResources.getText(74, null);
    } else if (game.phase == 7) {  // advance
      Widget levelComplete = widgets.get("COMPLETE!");
      levelComplete.label = TextResources.getText(58, null);
    }
  }

}
