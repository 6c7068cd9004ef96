package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's robot, moved by the key bits (1 up, 2 down, 4 left, 8 right) and firing with 0x20
 * (or select). grounded is true while it stands still, active while its engine burns; mode 5 is
 * destroyed. A hop rises hopSpeed / 4 a frame to hopTarget, then falls back. A full energy meter
 * (40000) fires fans of three until it runs down.
 */
public final class Player extends Actor
{
    public int energy, mode, hopSpeed, hopTarget, hop, variant;
    public boolean grounded;
    private int facing = 1, cooldown, shield;
    private boolean charged;

    public Player(GameState game, LevelData data)
    {
        this.game = game;
    }

    public void init()
    {
        hp = game.maxLife();
        boxX = boxY = -8;
        boxWidth = boxHeight = 16;
        animator.setSprite(game.getTemplate(28));
    }

    /** Lets the next press of fire shoot at once. */
    void release()
    {
        cooldown = 0;
    }

    public void update(int dt)
    {
        if (hopSpeed != 0)
        {
            // hopSpeed is four times the rise a frame; e.g. 12 rises 3 a frame.
            hop += hopSpeed >> 2;
            if (hopSpeed > 0 && hop >= hopTarget)
                hopSpeed = -hopSpeed;
            // Reaching the ground ends the fall and clears both the hop and its speed.
            if (hop <= 0)
                hop = hopSpeed = 0;
        }
        // shield counts down every frame, even while destroyed or with input locked, and may go
        // below zero.
        shield--;
        if (mode == 5 || game.inputLocked)
            return;
        int dx = (GameEngine.isKeyDown(8) ? 1 : 0) - (GameEngine.isKeyDown(4) ? 1 : 0);
        int dy = (GameEngine.isKeyDown(2) ? 1 : 0) - (GameEngine.isKeyDown(1) ? 1 : 0);
        grounded = dx == 0 && dy == 0;
        if (!grounded)
            active = true;
        if (dx != 0)
            facing = dx;
        velocity.x = dx * 768;
        velocity.y = dy * 768;
        // Keeps the robot 8 pixels in from the left and right, 12 from the top and 36 from the
        // bottom of world plus camera size.
        int right = game.worldWidth + game.cameraWidth - GameEngine.toFixed(8);
        int bottom = game.worldHeight + game.cameraHeight - GameEngine.toFixed(36);
        position.x = Math.max(GameEngine.toFixed(8), Math.min(position.x + velocity.x, right));
        position.y = Math.max(GameEngine.toFixed(12), Math.min(position.y + velocity.y, bottom));
        // cooldown drops by dt whether or not fire is held; 0x30 covers both fire and select.
        if ((cooldown -= dt) <= 0 && GameEngine.isKeyDown(0x30))
        {
            cooldown = 200;
            int x = GameEngine.toInt(position.x) + 10 * facing, y = GameEngine.toInt(position.y);
            int fan = charged ? 1 : 0;
            // One shot ahead, or when charged three with vertical speeds -256, 0 and 256.
            for (int i = -fan; i <= fan; i++)
                game.shots.addElement(new Entity(game, 2, x, y, facing * 2048, i * 256, game.shotPower()));
            // Each charged volley costs 4000, and the charge ends below 4000, so a full 40000
            // meter gives ten fans.
            if (charged && (energy -= 4000) < 4000)
                charged = false;
        }
    }

    /** Adds energy; a full meter charges the fan shot. */
    void charge(int amount)
    {
        energy = Math.min(40000, energy + amount);
        // Only reaching 40000 while uncharged charges and flashes; hud may be null.
        if (energy == 40000 && !charged)
        {
            charged = true;
            if (game.hud != null)
                game.hud.flashDeep();
        }
    }

    /** Loses hp, then shrugs off further harm for a moment; true when destroyed. */
    boolean hurt(int damage)
    {
        if (shield > 0 || mode == 5)
            return false;
        // The shield is set even by the hit that destroys.
        shield = 15;
        if ((hp -= damage) > 0)
            return false;
        hp = 0;
        mode = 5;
        grounded = true;
        return true;
    }

    public void draw(Graphics g, Motion camera)
    {
        // While shielded, two frames drawn and two skipped in turn make the robot blink.
        if (shield > 0 && (shield & 2) != 0)
            return;
        // hop raises only the drawn body; position is unchanged.
        int x = GameEngine.toInt(position.x - camera.x), y = GameEngine.toInt(position.y - camera.y - hop);
        if (active && mode != 5)
        {
            g.setColor(0xffa020);
            int flame = 6 + (animator.frame & 1) * 3;
            // The flame sits behind the facing side, 6 or 9 pixels long by animation frame.
            g.fillRect(facing > 0 ? x - 8 - flame : x + 8, y - 2, flame, 5);
        }
        g.setColor(mode == 5 ? 0x505050 : variant == 1 ? 0x3080f0 : 0xd03030);
        g.fillRect(x - 10, y - 6, 20, 12);
        g.setColor(0xc0e0ff);
        g.fillRect(facing > 0 ? x + 2 : x - 7, y - 4, 5, 4);
    }
}
