/*
 * Mission selection: areaIndex picks an area and levelIndex a level within it, both bounded by the
 * highestLevel read from the score table, and rollout starts the chosen level. onAction moves the
 * indexes, then refreshMap rewrites the map highlights and the area, description and name labels.
 * needsRefresh makes the next onTick redraw the selector arrows through updateArrows. onAction and
 * updateArrows compute the same bounds, so the arrows hide exactly where movement stops.
 */
package unnamed;

/**
 * Mission selection. highestLevel is the highest level reached, the highest that can be chosen.
 * Areas run from 0 up to that level's area, and levels run within the current area.
 */
public final class MissionHubScreen extends MenuScreen implements ActionListener {
  private int levelIndex;
  private int areaIndex;
  private int highestLevel;
  private boolean needsRefresh;
  
  public MissionHubScreen(AppContext context) {
    super(context);
  }
  
    /**
     * Hides and drops the current arrows, so the next onEnter looks up and shows higher_arrows
     * again.
     */
    public void releaseArrows() {
    if (arrows != null) {
      arrows.hide();
      arrows = null;
    }
  }

  public void onEnter() {
    if (arrows == null) {
      arrows = widgets.get("higher_arrows");
      arrows.show();
    }
    
    
    Widget w = widgets.get("WHEELJACK'S");
    w.label = TextResources.getText(250, null);
    
    w = widgets.get("Select a Mission and roll out.");
    w.label = TextResources.getText(166, null);
    w.update();
    
    w = widgets.get("MISSION HUB");
    w.label = TextResources.getText(97, null);
    w.update();
    
    
    setSoftKeys(0, 2);
    setSoftKeyAction("rollout", "back", "back");

    // -1 means no level has been reached yet, so the first level is used.
    levelIndex = context.game.scoreTable.highestLevel;

    if (levelIndex == -1) {
      levelIndex = 0;
    }

    highestLevel = levelIndex;
    // The screen opens in the area of the highest level reached, on that level.
    areaIndex = GameData.levelAreas[levelIndex];

    refreshMap();
    updateArrows();

    // The arrows are drawn now and once more on the next tick.
    needsRefresh = true;
    interactive = true;

    super.onEnter();
  }

  public void onTick(int ticks) {
    if (needsRefresh) {
      updateArrows();
      needsRefresh = false;
    }

    super.onTick(ticks);
  }

  public boolean onAction(Widget widget, String action) {
    // The base class handles the action first; its result is returned after the indexes and map
    // are updated for the actions below.
    boolean ok = super.onAction(widget, action);

    if (action.equals("rollout")) {
      context.game.setLevel(levelIndex);
      context.game.startLevel();
    } else if (action.equals("next_level")) {
      // Stops at the last level of the area (the next area's first level minus 1) or at
      // highestLevel, whichever is smaller. This relies on areaFirstLevel having an entry after the last area.
      int a = Math.min(GameData.areaFirstLevel[areaIndex + 1] - 1, highestLevel);

      // Example: an area starting at level 3, with the next area at 7 and highestLevel 5, lets
      // levelIndex climb only to min(6, 5) = 5.
      if (levelIndex < a) {
        levelIndex++;
      }
    } else if (action.equals("prev_level")) {
      if (levelIndex > GameData.areaFirstLevel[areaIndex]) {
        levelIndex--;
      }
    } else if (action.equals("next_area")) {
      // Areas past the area of the highest level reached can't be opened.
      int a = GameData.levelAreas[highestLevel];

      if (areaIndex < a) {
        areaIndex++;
        // Changing area jumps to that area's first level.
        levelIndex = GameData.areaFirstLevel[areaIndex];
      }
    } else if (action.equals("prev_area")) {
      if (areaIndex > 0) {
        areaIndex--;
        levelIndex = GameData.areaFirstLevel[areaIndex];
      }
    }

    refreshMap();
    needsRefresh = true;

    return ok;
  }

  public boolean onKey(InputEvent event) {
    if (state != 1) return false;

    if (event.key == 64 && event.action == 1) {
      context.back();
      return true;
    }

    // highlight the arrow of the selector row while its key is pressed
    if (arrows != null &&
      (arrows.name.equals("higher_arrows") || arrows.name.equals("lower_arrows")) &&
      (event.key == 4 || event.key == 8)
    ) {
      Widget r = arrows.children.get("arrow_r");
      Widget l = arrows.children.get("arrow_l");

      if (event.key == 8 && event.action == 0) {
        MenuScreen.setArrowState(r, 2);
      } else if (event.key == 4 && event.action == 0) {
        MenuScreen.setArrowState(l, 2);
      }
    }

    return super.onKey(event);
  }

  private void refreshMap() {
    if (widgets.containsKey("map")) {
      Widget map = widgets.get("map");

      // map holds one item per level (14) and map-back one per area (5); only the current level
      // and its area are selected.
      for (int i = 0; i < 14; i++) {
        map.items.elementAt(i).selected = (i == levelIndex);
      }

      map = widgets.get("map-back");

      for (int i = 0; i < 5; i++) {
        map.items.elementAt(i).selected =
          (i == GameData.levelAreas[levelIndex]);
      }
    }
    
    short[] levelNameIds = GameData.levelNameIds;
    //expanded mission descriptions for each level
    int[] descriptionIds = new int[]{52, 54, 56, 99, 101, 18, 20, 59, 60, 61, 34, 36, 38, 40};
    //Area names
    int[] areaNameIds = new int[]{42, 102, 24, 246, 46};
    Widget label = widgets.get("AREA VARIABLE");
    label.label = TextResources.getText(areaNameIds[GameData.levelAreas[levelIndex]], null);
    label.update();
    label = widgets.get("Mission Description Variable");
    
    //some screens don't have expanded info, so skip over
    if(label != null)
    {
      label.label = TextResources.getText(descriptionIds[levelIndex], null);
      label.update();
    }
    
    label = widgets.get("Mission Name variable");
    label.label = TextResources.getText(levelNameIds[levelIndex], null);
    label.update();
  }

  private void updateArrows() {
    Widget top = widgets.get("higher_arrows");
    Widget bot = widgets.get("lower_arrows");
    Widget l = top.children.get("arrow_l");
    Widget r = top.children.get("arrow_r");

    // The area arrows hide at area 0 and at the area of highestLevel.
    if (areaIndex == 0) {
      MenuScreen.setArrowVisible(l, false);
    } else {
      MenuScreen.setArrowVisible(l, true);
    }

    int a = GameData.levelAreas[highestLevel];

    if (areaIndex == a) {
      MenuScreen.setArrowVisible(r, false);
    } else {
      MenuScreen.setArrowVisible(r, true);
    }

    l = bot.children.get("arrow_l");
    r = bot.children.get("arrow_r");

    if (levelIndex == GameData.areaFirstLevel[areaIndex]) {
      MenuScreen.setArrowVisible(l, false);
    } else {
      MenuScreen.setArrowVisible(l, true);
    }

    // Same upper bound as next_level, so the right arrow hides where next_level stops moving.
    a = Math.min(GameData.areaFirstLevel[areaIndex + 1] - 1, highestLevel);

    if (levelIndex == a) {
      MenuScreen.setArrowVisible(r, false);
    } else {
      MenuScreen.setArrowVisible(r, true);
    }
  }
}
