package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything placed in a level: a fixed-point position, a velocity, and a status (3 and 4 are dead
 * and gone). Category 1 is an enemy; a level's shots (2 the player's, 3 an enemy's), energon
 * pickups (4) and explosions (5) are plain entities whose hp is their damage, value or size and
 * whose state counts down the frames they have left.
 */
public class Entity
{
    public int status, category, kind, hp, state;
    public boolean active = true, frozen;
    public Motion position = new Motion(), velocity = new Motion();
    public Animator animator = new Animator();
    protected GameState game;

    public Entity() {}

    /** A shot, pickup or explosion at pixel x, y moving vx, vy (fixed point) a frame. */
    public Entity(GameState game, int category, int x, int y, int vx, int vy, int hp)
    {
        this.game = game;
        this.category = category;
        this.hp = hp;
        position = new Motion(x, y);
        velocity.x = vx;
        velocity.y = vy;
        // Frames to live: explosions 8, pickups 150, shots 60.
        state = category == 5 ? 8 : category == 4 ? 150 : 60;
    }

    /** True when inside the screen whose top left is camera. */
    public boolean isAt(Motion camera)
    {
        int px = GameEngine.toInt(position.x - camera.x), py = GameEngine.toInt(position.y - camera.y);
        // Pixel 0 is inside and pixel screenWidth outside.
        return px >= 0 && py >= 0 && px < game.screenWidth && py < game.screenHeight;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /** One frame of a shot, pickup or explosion; false once its time is up. */
    public boolean step()
    {
        position.x += velocity.x;
        position.y += velocity.y;
        // Moves first, then counts down; false on the frame state reaches 0.
        return --state > 0;
    }

    public void draw(Graphics g, Motion camera)
    {
        int x = GameEngine.toInt(position.x - camera.x), y = GameEngine.toInt(position.y - camera.y);
        switch (category)
        {
            case 2:
                g.setColor(0xffff60);
                g.fillRect(x - 4, y - 1, 8, 3);
                break;
            case 3:
                g.setColor(0xff5030);
                g.fillRect(x - 2, y - 2, 5, 5);
                break;
            case 4:
                g.setColor(0x40e0ff);
                g.fillTriangle(x, y - 6, x - 5, y, x + 5, y);
                g.fillTriangle(x, y + 6, x - 5, y, x + 5, y);
                break;
            case 5:
                // The radius grows with age: hp 12 gives 3 at state 8 and 10 at state 1.
                int r = 3 + (8 - state) * hp / 12;
                // Bright for the first frames, darker once state is 4 or less.
                g.setColor(state > 4 ? 0xffe060 : 0xff8020);
                g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
                break;
        }
    }
}
