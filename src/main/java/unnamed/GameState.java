package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's current state. Outside a level it is the front end's state, whose attackTarget is
 * the story stage; LevelScene extends it for a level.
 */
public class GameState
{
    public GameEngine engine;
    public AppContext appContext;
    public int levelId;
    /** 1 while the level starts, 7 once it is complete (LevelIntroScreen). */
    public int phase;
    /** The story stage shown by StoryScreen; in a level, the target of the attack sequence. */
    public int attackTarget;
    public int currentState;
    public int stateTimer;
    public LevelStats stats = new LevelStats();
    public boolean hasTutorial;
    public int lockCount;
    public int engineCount;
    public boolean bossActive;
    public Boss boss;
    public GameHud hud;

    // level fields used by LevelScene
    public Vector actors, pendingAttackers, enemies = new Vector();
    public Motion cameraPos, limitPoint;
    public Motion[] layerPoints;
    public GameImage hudImage, backdrop, bossImage, iconImage;
    public Animator explosionAnimator, arrowAnimator, arrowBreakAnimator, bossAnimator;
    public Animator[] fxAnimators;
    public Player player;
    public LevelData levelData;
    public Group startGroup, midGroup, endGroup;
    public int worldWidth, worldHeight, screenWidth, screenHeight, cameraWidth, cameraHeight;
    public long lastFreeMemory;
    public boolean inputLocked, retreating, attackActive, escorting, cleared;
    public Entity currentEnemy;
    public Object exitTarget;
    public int attackPhase, assaultStep;
    public GameEvent event = new GameEvent();
    public EventQueue eventQueue = new EventQueue();
    private Animator aimIndicator = new Animator();

    public GameState(GameEngine engine, int id)
    {
        this.engine = engine;
        this.appContext = engine.app();
        this.levelId = id;
    }

    /** Outside a level any screen may be skipped to; a level is not. */
    public boolean isSkippable()
    {
        return true;
    }

    // ---- the story ----

    /** The story screen shows frame index of frames. */
    public void setFrames(int index, Vector frames) {}

    /**
     * Asked before the story steps past frame index: at the last frame the story ends and true is
     * returned; otherwise false, and the screen shows the next frame.
     */
    public boolean tryAdvance(int index, Vector frames)
    {
        if (index < frames.size() - 1)
            return false;
        fastForward(index);
        return true;
    }

    /** Ends the story at once. */
    public void fastForward(int index)
    {
        if (levelId < 0)
        {
            engine.profile.save();
            appContext.popScreen();
            appContext.goTo("hub");
        }
        else
            exitState(index);
    }

    // ---- the level ----

    public void initialize()
    {
        fxAnimators = new Animator[5];
        for (int i = 0; i < 5; i++)
            fxAnimators[i] = new Animator();
    }

    /** The load steps before 3: the level's data and the screen and world sizes. */
    public void load()
    {
        switch (appContext.getState())
        {
            case 0:
                levelData = LevelData.forLevel(levelId);
                break;
            case 1:
                screenWidth = cameraWidth = appContext.width;
                screenHeight = cameraHeight = appContext.height;
                cameraWidth = GameEngine.toFixed(screenWidth);
                cameraHeight = GameEngine.toFixed(screenHeight);
                worldWidth = Math.max(0, levelData.width - cameraWidth);
                break;
            default:
                break;
        }
    }

    public void update(long time) {}

    public void render(Graphics g) {}

    public void changeState(int state)
    {
        currentState = state;
    }

    /** The dialog has ended: it closes and play goes on. */
    public void exitState(int id)
    {
        if (appContext.current instanceof StoryScreen)
            appContext.popScreen();
        if (currentState == 3)
            changeState(2);
    }

    public void setState(int phase)
    {
        attackPhase = phase;
    }

    /** Opens the pause screen over the level. */
    public void pause()
    {
        if (appContext.screens.isIdle())
            appContext.goTo("pause");
    }

    public void resume() {}

    public void keyPressed(int key, long time) {}

    public void keyReleased(int key, long time) {}

    public void postUpdate() {}

    public void loadScene(int id) {}

    public void setAnimRange(int first, int last) {}

    public void setFrames(int first, int last, int loop) {}

    public void resetSequence() {}

    public void startRetreat() {}

    public void endFight() {}

    public void afterAttack() {}

    public void drawHud(Graphics g) {}

    public void drawBackdrop(Graphics g) {}

    public int defaultLayer()
    {
        return 1;
    }

    public void centerOn(Motion m) {}

    public Animator getAimIndicator()
    {
        return aimIndicator;
    }

    /** Starts the level anew. */
    public void restart()
    {
        engine.setLevel(levelId);
        engine.startLevel();
    }

    /** From the pause screen: play goes on. */
    public void resumeLevel()
    {
        appContext.popScreen();
    }

    /** From the pause screen: the level starts anew. */
    public void restartLevel()
    {
        restart();
    }

    public void nextTutorial() {}

    public Player player()
    {
        return player;
    }

    public int life()
    {
        return player.hp;
    }

    public int maxLife()
    {
        return 100;
    }

    public LevelStats getLevelInfo()
    {
        return stats;
    }

    public int getTimeBonus()
    {
        return 0;
    }
}
