/*
 * Shows the end-of-level score breakdown and counts it into the total. onEnter computes each part
 * and stores it in levelScores. While state is 1, each onTick takes up to 10 points from the first
 * nonzero part and shows the total as totalScore minus what remains. Once every part is empty,
 * tallying becomes false and result_done moves on: to the shop prompt, or after level 13 straight
 * into level 14. Pressed during the count, result_done empties all parts at once.
 */
package unnamed;

public final class LevelResultScreen
  extends MenuScreen
  implements ActionListener
{
  // target rollover scores
  private int[] levelScores;
  /**
   * Sum of all parts, set in onEnter. levelScores holds the points still to count, in PTS widget
   * order; its index 6 belongs to the total and stays 0.
   */
  private int totalScore;

  /**
   * True until onTick finds every part empty; only the constructor sets it true.
   */
  private boolean tallying;

  public LevelResultScreen(AppContext context) {
    super(context);
    tallying = true;
    totalScore = 0;
    levelScores = new int[7];
  }

  public void onEnter() {
    GameState game = super.context.game.getState();
    int energon = game.stats.energon;
    int destruction = game.stats.destruction;
    int enemies = game.stats.enemyCount * 10;
    // The health part scales the remaining share to 500: 3 of 4 health gives 3 * 500 / 4 = 375.
    int health = game.getLevelInfo().healthCount * 500 / game.getLevelInfo().healthMax;
    int time = game.getTimeBonus();
    int bonus = GameData.levelBonus[game.levelId];
    totalScore = energon + destruction + enemies + health + time + bonus;

    int[] labels = {67, 76, 83, 227, 66, 26, 241};
    Widget descriptions = widgets.get("desc col");

    for (int i = 0; i < descriptions.items.size(); i++) {
      descriptions.items.elementAt(i).label = TextResources.getText(labels[i], null);
    }
    
    
    widgets.get("LEVEL X-X CLEAR").label = TextResources.getText(92, null);
    


    //names of the score widgets
    String[] ids = {"Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS", "Total PTS"};
    int[] buffer = {enemies, health, destruction, time, energon, bonus, 0};

    //fill the  target scores array in order of the components array
    for (int i = 0; i < 7; i++) {
      levelScores[i] = buffer[i];
      String text = Integer.toString(buffer[i]);
      Widget w2 = widgets.get(ids[i]);
      w2.label = new TextLabel(text);
      w2.update();
    }
    
    // Without a boss bonus, the boss row's label and points are unselected; otherwise the label
    // takes the boss name for this level.
    if(bonus == 0)
    {
       Widget bossLabel = widgets.get("[Boss] Bonus");//disabled component
       Widget bossPoints = widgets.get("Boss PTS");//disabled component
       bossLabel.selected = false;
       bossPoints.selected = false;
    }
    else
    {
    int levelId = super.context.game.getState().levelId;
    //boss name text for each level
    int[] bossNameIds = new int[]{0, 0, 28, 0, 0, 0, 0, 0, 0, 27, 0, 0, 28, 29};
    Widget bossLabel = widgets.get("[Boss] Bonus");
    bossLabel.label = TextResources.getText(bossNameIds[levelId], null);
    }

    setSoftKeys(0, 11);
    setSoftKeyAction("result_done", "none", "result_done");

    if (widgets.containsKey("shop_prompt_text")) {
      Widget prompt = widgets.get("shop_prompt_text");

      TextResources.getText(93, prompt.label);

      prompt.update();
    }

    arrows = widgets.get("centerbox");
  }

  public boolean onKey(InputEvent event) {
    if (state != 1) return false;
    return super.onKey(event);
  }

  public boolean onAction(Widget widget, String action) {
    if (action.equals("result_done")) {
      if (tallying) {
        for (int i = 0; i < 7; i++) {
          // Emptying every part skips the count: the next tick finds no part left, shows the full
          // total and ends tallying.
          levelScores[i] = 0;
        }
      } else {
        if (super.context.game.getState().levelId != 13) {
          showWidget("shopprompt");
          hideWidget("centerbox");
          setSoftKeys(0, 1);
          setSoftKeyAction("go_shop", "go_hub", "go_hub");
        } else {
          // after level 13 go straight on to level 14
          interactive = true;
          super.context.game.setLevel(14);
          super.context.game.startLevel();
        }
      }
    } else if (action.equals("go_shop")) {
      // The shop is reached by setting nextScreen rather than calling goTo.
      context.nextScreen = "returnToShop";
      context.navigating = false;
    } else if (action.equals("go_hub")) {
      returnToHub();
    }

    // Every action, handled here or not, is also passed to the base class.
    return super.onAction(widget, action);
  }

  public void onTick(int ticks) {
    int firstNonzero;

    if (state == 1) {
      //first pass: determine what we're pulling points from
      for (firstNonzero = 0; levelScores[firstNonzero] == 0 && firstNonzero < 6; firstNonzero++) {
      }

      // The search stops at index 6 at the latest. That slot is the total and stays 0, so reaching
      // 6 means all parts are empty.
      if (firstNonzero < 6) {
        // determine how many to count (10 points at a time max)
        int toTake = Math.min(10, levelScores[firstNonzero]);
        // Each call takes at most 10 points whatever ticks is: 25 enemy points are counted as 10,
        // 10 and 5 over three ticks.
        levelScores[firstNonzero] -= toTake;
      } else {
        // tally finished
        tallying = false;
      }
      
      String[] ids = new String[]{"Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS"};
      // The total shown is totalScore minus the points still in the parts: a total of 1000 with 25
      // left shows 975.
      int counted = totalScore;
        
          //the total shows what has been counted off the parts so far
          for(int i = 0; i < ids.length; ++i) {
              counted -= levelScores[i];
              Widget w = widgets.get(ids[i]);
              String text = String.valueOf(levelScores[i]);
              w.label = new TextLabel(text);
              w.update();
          }

          Widget totalWidget = widgets.get("Total PTS");
          String totalText = String.valueOf(counted);
          totalWidget.label = new TextLabel(totalText);
          totalWidget.update();      
    }

    super.onTick(ticks);
  }
}
