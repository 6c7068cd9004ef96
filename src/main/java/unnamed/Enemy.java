package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy made from a placement. Its kind picks its row of KINDS. Once on screen, or at once
 * when it attacks in a wave (target set), it closes in on the player, fires and rams; a shot
 * down enemy leaves energon behind.
 */
public class Enemy extends Actor
{
    /**
     * Per kind: hp, speed (fixed point a frame), frames between volleys, shots a volley, ramming
     * damage, 1 when ramming destroys it, points, energon, size, colour, sprite template.
     */
    static final int[][] KINDS = new int[14][];

    /**
     * Rows 0, 3, 4, 7, 8 and 9 stay null, so only kinds with a row can be set up.
     */
    static
    {
        KINDS[1] = new int[] { 10, 640, 0, 0, 15, 1, 30, 10, 12, 0xe08020, 40 };
        KINDS[2] = new int[] { 30, 0, 30, 1, 0, 0, 60, 20, 16, 0x909090, 96 };
        KINDS[5] = new int[] { 240, 256, 24, 2, 20, 0, 500, 100, 32, 0xa08040, 71 };
        KINDS[6] = new int[] { 20, 384, 40, 1, 0, 0, 40, 10, 14, 0x40c040, 45 };
        KINDS[10] = new int[] { 10, 0, 0, 0, 25, 1, 20, 5, 10, 0xd02020, 87 };
        KINDS[11] = new int[] { 20, 512, 28, 1, 0, 0, 50, 15, 14, 0xa040e0, 35 };
        KINDS[12] = new int[] { 80, 0, 45, 3, 0, 0, 200, 40, 24, 0x607080, 79 };
        KINDS[13] = new int[] { 300, 0, 36, 3, 25, 0, 1000, 200, 60, 0xc03030, 59 };
    }

    public Actor placement, target;
    public Boss boss;
    public Player hero;
    protected int[] spec;
    protected int timer, flash;

    public Enemy(GameState game, Actor placement, int x, int y)
    {
        this.game = game;
        this.placement = placement;
        category = 1;
        position = new Motion(x, y);
        parent = placement.parent;
        wave = placement.wave;
    }

    /** Takes the kind's hp and sprite, and a square hit box unless one is set. */
    public void init()
    {
        // kind must be set before init, since it picks the row.
        spec = KINDS[kind];
        hp = spec[0];
        animator.setSprite(game.getTemplate(spec[10]));
        if (boxWidth == 0)
        {
            // A square box centred on the position: size 12 spans -6 to 6.
            boxX = boxY = -(spec[8] >> 1);
            boxWidth = boxHeight = spec[8];
        }
    }

    public void activate()
    {
        active = true;
    }

    public void changeState(int s)
    {
        state = s;
        timer = 0;
    }

    /** True while within 20 pixels of the screen. */
    boolean near()
    {
        int x = GameEngine.toInt(position.x - game.cameraPos.x);
        return x > -20 && x < game.screenWidth + 20;
    }

    /** One frame: wakes on screen, closes in on the player, fires its volleys and rams. */
    public void update()
    {
        // Kind 5 waits in state 0 until its state is changed; an enemy with no target wakes only
        // near the screen.
        if (frozen || status >= 3 || kind == 5 && state == 0 || target == null && !near())
            return;
        if (state == 0)
            changeState(1);
        timer++;
        flash--;
        int dx = GameEngine.toInt(hero.position.x - position.x), dy = GameEngine.toInt(hero.position.y - position.y);
        // Shooting kinds hold 60 pixels off sideways; the others close to contact.
        int keep = spec[2] > 0 ? 60 : 0;
        if (dx > keep || dx < -keep)
            position.x += dx > 0 ? spec[1] : -spec[1];
        // Kind 5 only moves sideways; the others climb at half speed, with a 2 pixel dead zone.
        if (kind != 5 && (dy > 2 || dy < -2))
            position.y += dy > 0 ? spec[1] >> 1 : -(spec[1] >> 1);
        if (spec[2] > 0 && timer % spec[2] == 0)
            volley(boxX + (boxWidth >> 1), boxY + (boxHeight >> 1));
        ram();
    }

    /** Fires the kind's volley from pixel offset ox, oy at the player. */
    void volley(int ox, int oy)
    {
        int x = GameEngine.toInt(position.x) + ox, y = GameEngine.toInt(position.y) + oy;
        int dx = GameEngine.toInt(hero.position.x) - x, dy = GameEngine.toInt(hero.position.y) - y;
        // The sum of distances keeps the maths in integers; at least 1 avoids dividing by zero.
        int d = Math.max(1, Math.abs(dx) + Math.abs(dy));
        for (int i = 0; i < spec[3]; i++)
        {
            // Shots fan evenly about the aim: 3 shots give -320, 0 and 320, and 1 shot gives 0.
            int spread = (2 * i - spec[3] + 1) * 160;
            // Each part of the aim is at most 768 (3 pixels) a frame, with the spread added across
            // the line of aim.
            int vx = (dx * 768 - dy * spread) / d, vy = (dy * 768 + dx * spread) / d;
            game.shots.addElement(new Entity(game, 3, x, y, vx, vy, 10));
        }
    }

    /** Hurts the player on contact; a ramming kind is destroyed by it. */
    void ram()
    {
        if (spec[4] > 0 && contains(GameEngine.toInt(hero.position.x), GameEngine.toInt(hero.position.y), 6))
        {
            game.hurtPlayer(spec[4]);
            // A ramming kind dies by taking its whole remaining hp.
            if (spec[5] != 0)
                hit(hp);
        }
    }

    /** A boss takes no damage before its fight (state 0). */
    public void hit(int damage)
    {
        if (status >= 3 || state == 0 && (kind == 5 || kind == 13))
            return;
        // flash 2 whitens the next draws; update counts it down.
        flash = 2;
        if ((hp -= damage) <= 0)
        {
            // hp is clamped and status set before destroyed is told, so it is told only once.
            hp = 0;
            status = 3;
            game.destroyed(this);
        }
    }

    public void draw(Graphics g, Motion camera)
    {
        int x = GameEngine.toInt(position.x - camera.x) + boxX, y = GameEngine.toInt(position.y - camera.y) + boxY;
        g.setColor(flash > 0 ? 0xffffff : spec[9]);
        if (kind == 1 || kind == 10)
            g.fillArc(x, y, boxWidth, boxHeight, 0, 360);
        else
            g.fillRect(x, y, boxWidth, boxHeight);
        g.setColor(0);
        g.fillRect(x + (boxWidth >> 2), y + (boxHeight >> 2), boxWidth >> 2, boxHeight >> 2);
        if (kind == 5)
        {
            // timer & 8 is 0 or 8, so the legs shift every 8 frames.
            int step = timer & 8;
            g.setColor(spec[9]);
            g.fillRect(x + 2 + step, y + boxHeight, 6, 12);
            g.fillRect(x + boxWidth - 16 + step, y + boxHeight, 6, 12);
        }
    }
}
