package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A level boss (kind 13) with its hp bar. State 0 waits; changeState(1) starts its fight: it
 * moves in to its anchor (or where the level sends it) with the camera framing it; on arrival
 * the escort levels' dialog opens first, and state 19 is the fight: it hovers, fires fans of
 * three, faster at speedLevel 1 and below half hp, and rams.
 */
public final class Boss extends Enemy
{
    public int maxHp = 300, drainLevel, stage, speedLevel;
    public Group owner;
    public Actor spawnData;
    public Motion homePoint, anchor;
    /** The body drawn; pose is its offset from the anchor, in pixels. */
    public Boss body = this;
    public Motion pose = new Motion();
    private boolean met;

    public Boss(GameState game, Actor placement, int x, int y)
    {
        super(game, placement, x, y);
        kind = 13;
    }

    public void init()
    {
        // maxHp is set before super.init, which takes the kind's hp, so hp is reset after it:
        // speedLevel 1 gives 400.
        maxHp = 300 + 100 * speedLevel;
        super.init();
        hp = maxHp;
    }

    public void changeState(int s)
    {
        super.changeState(s);
        if (s == 1)
        {
            stage = 1;
            game.boss = this;
            game.bossActive = true;
            game.setAttackPhase(2);
            // Moves to the anchor only when the level has not already set it moving.
            if (!position.active)
                position.moveTo(GameEngine.toInt(anchor.x), GameEngine.toInt(anchor.y), GameEngine.toFixed(3));
            // Puts the boss 80 pixels from the right edge: target 400 and screen 240 give camera
            // 240.
            int x = GameEngine.toInt(position.targetX) + 80 - game.screenWidth;
            game.cameraPos.glideTo(x, GameEngine.toInt(game.cameraPos.y), 20);
        }
        else if (s == 19)
            anchor.copyFrom(position);
    }

    public void update()
    {
        if (frozen || status >= 3 || state == 0)
            return;
        timer++;
        flash--;
        if (state == 1)
        {
            position.finish();
            if (position.active)
                return;
            // On story stages 4 and 20 the first arrival hands over to the level's state 3; met
            // keeps this to once.
            if ((game.storyStage == 4 || game.storyStage == 20) && !met)
            {
                met = true;
                game.changeState(3);
            }
            else
                changeState(19);
        }
        else if (state == 19)
        {
            // A triangle wave 0 to 40 and back over 80 steps, shifted to -20 to 20 pixels about
            // the anchor.
            int swing = timer * (2 + speedLevel) % 80;
            position.y = anchor.y + GameEngine.toFixed((swing < 40 ? swing : 80 - swing) - 20);
            // For kind 13 spec[2] is 36: 26 at speedLevel 1, 16 when hp is also under half. The
            // modulus below needs every above zero.
            int every = spec[2] - 10 * speedLevel - (hp < maxHp / 2 ? 10 : 0);
            if (timer % every == 0)
                volley(boxX + 10, boxY + (boxHeight >> 1));
            ram();
        }
    }

    public void draw(Graphics g, Motion camera)
    {
        if (status >= 3)
            return;
        int x = GameEngine.toInt(position.x - camera.x) + boxX + pose.x, y = GameEngine.toInt(position.y - camera.y) + boxY;
        g.setColor(flash > 0 ? 0xffffff : spec[9]);
        g.fillRect(x, y, boxWidth, boxHeight);
        g.fillRect(x + 12, y - 14, boxWidth - 24, 14);
        g.setColor(0x401010);
        g.fillRect(x - 14, y + (boxHeight >> 1) - 3, 18, 6);
        g.setColor(0xffe040);
        g.fillRect(x + 18, y - 9, 6, 4);
    }
}
