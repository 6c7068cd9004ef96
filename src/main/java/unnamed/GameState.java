package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's current state. Outside a level it is the front end's state, whose storyStage is
 * the story stage; LevelScene extends it for a level, and this class is the level's engine: load
 * steps 0 to 2, the player, enemies, shots and pickups, the triggers that start assaults and boss
 * sequences, the dialogs' camera focus, drawing, and the outcomes (cleared or destroyed).
 */
public class GameState
{
    public GameEngine engine;
    public AppContext appContext;
    public int levelId;
    /** 1 while the level starts, 7 once it is complete (LevelIntroScreen). */
    public int phase;
    /** The story stage shown by StoryScreen; in a level, the stage of the attack sequence's dialog. */
    public int storyStage;
    public int currentState;
    public int stateTimer;
    public LevelStats stats = new LevelStats();
    public boolean hasTutorial;
    /** Non-zero hides the HUD: while the camera glides to a boss. */
    public int lockCount;
    /** Energon picked up in the level, shown by the HUD's counter. */
    public int energonCount;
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
    /** World size less the screen (the camera's range), screen size, and camera size (fixed). */
    public int worldWidth, worldHeight, screenWidth, screenHeight, cameraWidth, cameraHeight;
    public long lastFreeMemory;
    public boolean inputLocked, retreating, attackActive, escorting, cleared;
    public Entity currentEnemy;
    public Object exitTarget;
    public int attackPhase, assaultStep;
    public GameEvent event = new GameEvent();
    public EventQueue eventQueue = new EventQueue();
    private Animator aimIndicator = new Animator();

    /** Shots, pickups and explosions. */
    public Vector shots = new Vector();
    private int sky = 0x3050a0, ground = 0x405030, tutorialStep = -1;
    private long levelTime, endTime;
    /**
     * wasIdle starts true, so resume runs only after at least one frame with a screen open.
     */
    private boolean sequenceStarted, wasIdle = true;
    private Actor assaultGroup;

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
    public void setFrames(int index, Vector frames)
    {
        focusFrame(index, frames);
    }

    /**
     * Asked before the story steps past frame index: at the last frame the story ends and true is
     * returned; otherwise false, and the screen shows the next frame.
     */
    public boolean tryAdvance(int index, Vector frames)
    {
        // With 3 frames, index 0 or 1 shows the next frame. Index 2 ends the story and returns
        // true.
        if (index < frames.size() - 1)
        {
            focusFrame(index + 1, frames);
            return false;
        }
        fastForward(index);
        return true;
    }

    /** In a level, a frame's extra names the camera focus (focusCamera) while the frame shows. */
    private void focusFrame(int index, Vector frames)
    {
        int extra = ((StoryFrame) frames.elementAt(index)).extra;
        // A negative levelId means the front end, where frames never move the camera. An extra of
        // 0 means the frame has no focus.
        if (levelId >= 0 && extra != 0)
            focusCamera(extra);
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

    // ---- the level: loading ----

    public void initialize()
    {
        fxAnimators = new Animator[5];
        for (int i = 0; i < 5; i++)
            fxAnimators[i] = new Animator();
        aimIndicator.setVisible(false);
        // Only mission 0 has the tutorial.
        hasTutorial = levelId == 0;
        // maxLife is the divisor of the results' health share, so it is set before any score is
        // taken.
        stats.healthMax = maxLife();
    }

    /** The load steps before 3: the level's data, then the screen, camera and world sizes. */
    public void load()
    {
        switch (appContext.getLoadStep())
        {
            case 0:
                levelData = LevelData.forLevel(levelId);
                break;
            case 1:
                screenWidth = appContext.width;
                screenHeight = appContext.height;
                cameraWidth = GameEngine.toFixed(screenWidth);
                cameraHeight = GameEngine.toFixed(screenHeight);
                // A level narrower than the screen gives a camera range of 0, never a negative
                // one.
                worldWidth = Math.max(0, levelData.width - cameraWidth);
                worldHeight = Math.max(0, levelData.height - cameraHeight);
                break;
            default:
                break;
        }
    }

    /** Scene resource id: the sky and ground colours (hex), then a camera focus point if any. */
    public void loadScene(int id)
    {
        // Fields are separated by spaces. The focus point needs both a fourth and a fifth field; a
        // lone third field is ignored.
        String[] f = TextResources.split(TextResources.utf8(Factory.readBytes(id)).trim(), ' ');
        sky = Integer.parseInt(f[0], 16);
        ground = Integer.parseInt(f[1], 16);
        if (f.length > 3)
            ((LevelScene) this).focusPoint = new Motion(Integer.parseInt(f[2]), Integer.parseInt(f[3]));
    }

    /** The player's engine animation runs frames first to last. */
    public void setAnimRange(int first, int last)
    {
        player.animator.play(first, last, -1);
    }

    /** As setAnimRange, with the player's colour variant. */
    public void setFrames(int first, int last, int variant)
    {
        setAnimRange(first, last);
        player.variant = variant;
    }

    public int defaultLayer()
    {
        return 1;
    }

    /** The camera eases to centre on m. */
    public void centerOn(Motion m)
    {
        // Half the screen is taken off so that m lands mid-screen. m is fixed point and is
        // converted first.
        cameraPos.easeTo(GameEngine.toInt(m.x) - (screenWidth >> 1), GameEngine.toInt(m.y) - (screenHeight >> 1), 6);
    }

    // ---- the level: play ----

    /** One frame of play, while no screen is over the HUD and no tutorial shows. */
    public void update(long time)
    {
        // Level 14 never plays. While tutorial boxes 0 to 5 show, nothing moves, not even shots.
        if (levelId == 14 || !(appContext.current instanceof GameHud) || tutorialStep >= 0 && tutorialStep < 6)
            return;
        // Shots step before the state check, so explosions keep moving after the level is cleared
        // or the player is destroyed.
        stepShots();
        if (phase == 7 || currentState != 2)
            return;
        levelTime += time;
        stateTimer += (int) time;
        player.update((int) time);
        // resolveAssault waits for the camera to rest, so it never runs mid-glide.
        if (retreating && !attackActive && !cameraPos.active)
            resolveAssault();
        // Triggers are checked only when nothing else is running. player.mode 5 is the mode that
        // leads to game over in postUpdate.
        if (!attackActive && !escorting && attackPhase != 3 && !cameraPos.active && player.mode != 5)
            trigger();
        // The loop runs backwards and clamps the index because an enemy's update can remove
        // actors, possibly more than one.
        for (int i = actors.size() - 1; i >= 0; i--)
        {
            Entity e = (Entity) actors.elementAt(Math.min(i, actors.size() - 1));
            if (e.category == 1)
                ((Enemy) e).update();
        }
        if (hud != null)
            hud.showWarning(attackActive ? warning() : 0);
    }

    /** Starts the boss sequence once its enemy is near, else the assault of a group reached. */
    private void trigger()
    {
        int px = GameEngine.toInt(player.position.x);
        Enemy enemy = (Enemy) currentEnemy;
        // The sequence starts when the player is within 120 pixels of the enemy's placement.
        // sequenceStarted makes it start once.
        if (enemy != null && !sequenceStarted && px >= GameEngine.toInt(enemy.placement.position.x) - 120)
        {
            sequenceStarted = true;
            startAttackSequence();
            return;
        }
        for (int i = 0; i < levelData.sceneActors.size(); i++)
        {
            Actor a = (Actor) levelData.sceneActors.elementAt(i);
            boolean group = a.typeId == 4 || a.typeId == 5 || a.typeId == 7;
            // Status 0 means the group has not yet been triggered. It is set to 3 below so it
            // triggers once, and at most one group starts per frame.
            if (group && a.status == 0 && isBeyondLimit(a) && px >= GameEngine.toInt(a.position.x))
            {
                // mission 4's last group tells its story first
                if (levelId == 4 && a == endGroup && !sequenceStarted)
                {
                    sequenceStarted = true;
                    startAttackSequence();
                    return;
                }
                a.status = 3;
                assaultGroup = a;
                beginAssault(a);
                return;
            }
        }
    }

    /** The HUD's warning: 2 or 3 when an attacker is off the right or left edge, else 1. */
    private int warning()
    {
        // The first attacker off screen decides. x is in pixels relative to the camera's left
        // edge.
        for (int i = 0; i < pendingAttackers.size(); i++)
        {
            Entity e = (Entity) pendingAttackers.elementAt(i);
            int x = GameEngine.toInt(e.position.x - cameraPos.x);
            if (x >= screenWidth || x < 0)
                return x < 0 ? 3 : 2;
        }
        return 1;
    }

    /** Moves shots, pickups and explosions; shots hit, the player picks energon up. */
    private void stepShots()
    {
        // There is a 20-pixel margin each side: with the camera at 100 and a 240-wide screen,
        // shots live from x 80 to 360.
        int left = GameEngine.toInt(cameraPos.x) - 20, right = left + screenWidth + 40;
        // The loop runs backwards so removeElementAt never skips an unvisited shot.
        for (int i = shots.size() - 1; i >= 0; i--)
        {
            Entity s = (Entity) shots.elementAt(i);
            boolean alive = s.step();
            int x = GameEngine.toInt(s.position.x), y = GameEngine.toInt(s.position.y);
            // Category 2 is the player's shot, 3 an enemy shot, 4 a pickup and 5 an explosion (see
            // the Entity constructions in this class).
            if (s.category == 2)
            {
                // A shot hits at most one enemy. The loop runs backwards because hit can remove
                // the enemy from actors.
                for (int k = actors.size() - 1; k >= 0 && alive; k--)
                {
                    Entity e = (Entity) actors.elementAt(k);
                    if (e.category == 1 && ((Enemy) e).contains(x, y, 2))
                    {
                        ((Enemy) e).hit(s.hp);
                        alive = false;
                    }
                }
            }
            else if (s.category == 3 && player.contains(x, y, 0))
            {
                hurtPlayer(s.hp);
                alive = false;
            }
            else if (s.category == 4 && player.mode != 5 && player.contains(x, y, 8))
            {
                collect(s);
                alive = false;
            }
            // Anything outside the margin is dropped, pickups included.
            if (!alive || x < left || x > right)
                shots.removeElementAt(i);
        }
    }

    private void collect(Entity pickup)
    {
        stats.energon += pickup.hp;
        energonCount = stats.energon;
        player.charge(5000);
    }

    /** Each shield upgrade owned takes a tenth off the damage. */
    void hurtPlayer(int damage)
    {
        // Upgrades 0 to 4 each cut a tenth, using integer division. For example, 25 damage with 2
        // upgrades becomes 25 - 50/10 = 20, and all five halve it.
        damage -= damage * owned(0, 4) / 10;
        // true means the player is destroyed. endTime then starts the game-over delay counted in
        // postUpdate.
        if (player.hurt(damage))
        {
            inputLocked = true;
            endTime = appContext.clock;
            // No health is left for the results.
            stats.healthCount = 0;
            int x = GameEngine.toInt(player.position.x), y = GameEngine.toInt(player.position.y);
            shots.addElement(new Entity(this, 5, x, y, 0, 0, 40));
            engine.startVibration();
        }
        else if (hud != null && player.hp < maxLife())
            hud.flashHealth();
    }

    /** An enemy is shot down: counted, it leaves energon; a boss down clears the level or hands over. */
    void destroyed(Enemy e)
    {
        actors.removeElement(e);
        stats.enemyCount++;
        stats.destruction += e.spec[6];
        // This is the centre of the enemy's hit box in pixels, where its explosion and its energon
        // appear.
        int x = GameEngine.toInt(e.position.x) + e.boxX + (e.boxWidth >> 1);
        int y = GameEngine.toInt(e.position.y) + e.boxY + (e.boxHeight >> 1);
        shots.addElement(new Entity(this, 5, x, y, 0, 0, e.boxWidth + 8));
        shots.addElement(new Entity(this, 4, x, y, 0, 64, e.spec[7]));
        if (e == currentEnemy)
        {
            Entity next = null;
            // The last matching boss in actors wins. Kinds 5 and 13 with status below 3 count as
            // bosses still to fight.
            for (int i = 0; i < actors.size(); i++)
            {
                Entity a = (Entity) actors.elementAt(i);
                if (a.category == 1 && (a.kind == 5 || a.kind == 13) && a.status < 3)
                    next = a;
            }
            if (next == null)
                cleared = true;
            else
            {
                // the next boss waits further on: scrolling resumes from the player
                currentEnemy = next;
                escorting = sequenceStarted = false;
                centerCameraOnPlayer();
            }
        }
        else if (currentEnemy == null && attackActive && assaultGroup == lastGroup() && !waveLeft())
            cleared = true;
    }

    /** The group placed furthest right. */
    private Actor lastGroup()
    {
        Actor last = null;
        for (int i = 0; i < levelData.sceneActors.size(); i++)
        {
            Actor a = (Actor) levelData.sceneActors.elementAt(i);
            // The comparison is strict, so of groups at the same x the first listed is kept.
            if (a instanceof Group && (last == null || a.position.x > last.position.x))
                last = a;
        }
        return last;
    }

    /** True while the assault has an attacker alive or a wave still to come. */
    private boolean waveLeft()
    {
        for (int i = 0; i < pendingAttackers.size(); i++)
            if (((Entity) pendingAttackers.elementAt(i)).status < 3)
                return true;
        for (int i = 0; i < levelData.spawns.size(); i++)
        {
            Actor a = (Actor) levelData.spawns.elementAt(i);
            // A spawn of this group whose wave is not below assaultStep is still to come.
            if (a.parent == assaultGroup && a.wave >= assaultStep)
                return true;
        }
        return false;
    }

    /**
     * After every frame, even under a screen: play comes back (resume), a focus moves on under a
     * dialog, events are handled, play starts once the HUD shows, and the outcomes open their
     * screens: the "complete" intro then the results, or game over.
     */
    public void postUpdate()
    {
        boolean idle = appContext.screens.isIdle();
        // resume runs once, on the frame the screens become idle again.
        if (idle && !wasIdle)
            resume();
        wasIdle = idle;
        // A mode 1 glide is finished at once while a screen is open.
        if (!idle && cameraPos.active && cameraPos.mode == 1)
            cameraPos.finish();
        // The event's contents are not read. Each queued event collects all lying energon and
        // flashes the counter.
        while (!eventQueue.isEmpty())
        {
            eventQueue.removeElementAt(0);
            // an assault resolved: energon left lying flies to the player
            for (int i = shots.size() - 1; i >= 0; i--)
            {
                Entity s = (Entity) shots.elementAt(i);
                if (s.category == 4)
                {
                    collect(s);
                    shots.removeElementAt(i);
                }
            }
            if (hud != null)
                hud.flashEnergon();
        }
        // t is only meaningful once endTime has been set by endFight or hurtPlayer.
        long t = appContext.clock - endTime;
        boolean inHud = appContext.current instanceof GameHud;
        if (currentState == 1 && inHud)
        {
            changeState(2);
            hud.refreshLife();
            if (hasTutorial)
                nextTutorial();
        }
        else if (phase == 7)
        {
            // Both delays count from the same endTime, so the intro shows for about 1.5 s before
            // the results.
            if (t > 1000 && inHud)
                appContext.replaceAll("levelintro");
            else if (t > 2500 && appContext.current instanceof LevelIntroScreen)
                appContext.replaceAll("results");
        }
        else if (player.mode == 5 && t > 1200 && inHud)
            appContext.goTo("gameover");
        // This is recomputed every frame, so the HUD comes back as soon as the glide ends.
        lockCount = escorting && cameraPos.active ? 1 : 0;
    }

    public void changeState(int state)
    {
        currentState = state;
    }

    /** The dialog has ended: it closes and play goes on; the last story returns to the hub. */
    public void exitState(int id)
    {
        if (appContext.current instanceof StoryScreen)
            appContext.popScreen();
        // Story stage 28 is the last; it returns to the hub instead of resuming play.
        if (storyStage == 28)
            appContext.returnToHub();
        else if (currentState == 3)
            changeState(2);
    }

    public void setAttackPhase(int phase)
    {
        attackPhase = phase;
    }

    /** A sequence is over; outside an escort the camera eases back to the player. */
    public void resetSequence()
    {
        exitTarget = null;
        if (!escorting)
            centerOn(player.position);
    }

    /** An assault has ended: the warning goes; resolveAssault follows once the camera rests. */
    public void startRetreat()
    {
        if (hud != null)
            hud.showWarning(0);
    }

    /** After an assault is resolved: a bonus for the group taken. */
    public void afterAttack()
    {
        retreating = false;
        stats.destruction += 100;
    }

    /** The level is cleared: phase 7, then the "complete" intro and the results (postUpdate). */
    public void endFight()
    {
        // This runs once per level, so the score and the energon are never added twice.
        if (phase == 7)
            return;
        phase = 7;
        inputLocked = true;
        bossActive = false;
        stats.healthCount = player.hp;
        endTime = appContext.clock;
        // the results' total goes into the score table, and the energon to the profile
        int total = stats.energon + stats.destruction + stats.enemyCount * 10 + stats.healthCount * 500 / stats.healthMax
                + getTimeBonus() + GameData.levelBonus[levelId];
        // In the total above, 60 health of 120 adds 60*500/120 = 250. Levels 14 and up are not
        // entered in the score table, but their energon still reaches the profile.
        if (levelId < 14)
            engine.scoreTable.addScore(levelId, total);
        engine.profile.energon += stats.energon;
        engine.profile.save();
    }

    /** Opens the pause screen over the level. */
    public void pause()
    {
        if (appContext.screens.isIdle())
            appContext.goTo("pause");
    }

    /** Play comes back from a screen: a restart asked for by the pause screen happens now. */
    public void resume()
    {
        // A restart asked for under a screen waits until play comes back.
        if (((GameApp) appContext).restartRequested)
        {
            ((GameApp) appContext).retry();
            restart();
        }
    }

    /** During the tutorial select, fire and the soft keys step it (the HUD's right soft key pauses). */
    public void keyPressed(int key, long time)
    {
        if (tutorialStep >= 0 && tutorialStep < 6 && (key & 0x70) != 0)
            nextTutorial();
    }

    /** Releasing fire lets the next press shoot at once. */
    public void keyReleased(int key, long time)
    {
        // 0x30 covers key bits 16 and 32.
        if ((key & 0x30) != 0)
            player.release();
    }

    // ---- the level: drawing ----

    /** The sky, two parallax rows of hills and the ground. */
    public void drawBackdrop(Graphics g)
    {
        g.setColor(sky);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The ground line sits 24 pixels above the level's bottom edge on screen.
        int groundY = GameEngine.toInt(worldHeight + cameraHeight - cameraPos.y) - 24;
        for (int l = 0; l < 2; l++)
        {
            // Halving each byte and masking with 0x7f7f7f darkens R, G and B without bits spilling
            // between them: 0x3050a0 becomes 0x182850.
            g.setColor(l == 0 ? (sky >> 1) & 0x7f7f7f : (ground >> 1) & 0x7f7f7f);
            // The far row repeats every 90 pixels and the near row every 140. off wraps the
            // layer's scroll into one step.
            int step = 90 + 50 * l, off = GameEngine.toInt(layerPoints[l].x) % step;
            for (int x = -off; x < screenWidth; x += step)
                g.fillRect(x, groundY - 70 + 30 * l, step >> 1, 70 - 30 * l);
        }
        g.setColor(ground);
        g.fillRect(0, groundY, screenWidth, screenHeight);
        g.setColor(sky);
        // Dashes on the ground 12 by 2 pixels, every 40 pixels.
        for (int x = -GameEngine.toInt(layerPoints[2].x) % 40; x < screenWidth; x += 40)
            g.fillRect(x, groundY + 6, 12, 2);
    }

    /** The boss and, when shown, the aim ring around the player. */
    public void drawHud(Graphics g)
    {
        drawBoss(g);
        if (aimIndicator.visible && player != null)
        {
            g.setColor(0xff4040);
            int x = GameEngine.toInt(player.position.x - cameraPos.x), y = GameEngine.toInt(player.position.y - cameraPos.y);
            // A 28-pixel ring centred on the player's position on screen.
            g.drawArc(x - 14, y - 14, 28, 28, 0, 360);
        }
    }

    /** The actors (a boss fighting is drawn by drawHud), then shots, pickups and explosions. */
    public void render(Graphics g)
    {
        for (int i = 0; i < actors.size(); i++)
        {
            Entity e = (Entity) actors.elementAt(i);
            // A current enemy of kind 13 is drawn by drawBoss instead.
            if (e != currentEnemy || e.kind != 13)
                e.draw(g, cameraPos);
        }
        for (int i = 0; i < shots.size(); i++)
            ((Entity) shots.elementAt(i)).draw(g, cameraPos);
    }

    public Animator getAimIndicator()
    {
        return aimIndicator;
    }

    // ---- LevelScene's own, reached from the engine above ----

    public void beginAssault(Actor target) {}

    public void startAttackSequence() {}

    public void resolveAssault() {}

    public void focusCamera(int target) {}

    public void centerCameraOnPlayer() {}

    public void drawBoss(Graphics g) {}

    public Sprite getTemplate(int id)
    {
        return null;
    }

    protected boolean isBeyondLimit(Actor actor)
    {
        return false;
    }

    // ---- for the HUD, pause, results and game over ----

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

    /** Mission 0 shows its six tutorial boxes in turn, then hides the box. */
    public void nextTutorial()
    {
        // Without a HUD the step does not advance.
        if (hud == null)
            return;
        // The first call goes from -1 to box 0. The seventh call hides the box and leaves the step
        // at 6, which lets update run again.
        if (++tutorialStep < 6)
            hud.showTutorial(tutorialStep);
        else
            hud.hideTutorial();
    }

    public Player player()
    {
        return player;
    }

    public int life()
    {
        return player.hp;
    }

    /** 100, and 20 more for each armour upgrade owned. */
    public int maxLife()
    {
        // Items 11 to 15 add up to 100 more, for a maximum of 200.
        return 100 + 20 * owned(11, 15);
    }

    /** How many of the shop items first to last the profile owns. */
    int owned(int first, int last)
    {
        int n = 0;
        for (int i = first; i <= last; i++)
            if (engine.profile.purchased[i])
                n++;
        return n;
    }

    /** Damage of the player's shot: the cannon, blade and missile upgrades add 4 each, the cores 8. */
    int shotPower()
    {
        // With every upgrade owned: 10 + 4*(5+2) + 8*2 = 54.
        return 10 + 4 * (owned(5, 9) + owned(16, 17)) + 8 * (owned(10, 10) + owned(18, 18));
    }

    public LevelStats getLevelInfo()
    {
        return stats;
    }

    /** Up to 500 points, 4 fewer for each second played. */
    public int getTimeBonus()
    {
        // levelTime is in ms, so dividing by 250 takes 4 a second, and the result rounds down to
        // tens. After 31 s: 500 - 124 = 376, giving 370. After 125 s it is 0.
        return Math.max(0, 500 - (int) (levelTime / 250)) / 10 * 10;
    }
}
