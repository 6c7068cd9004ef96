package unnamed;

/**
 * Anything placed in a level: a fixed-point position, a motion, and a status (3 and 4 are dead
 * and gone); category 1 is an enemy.
 */
public class Entity
{
    public int status, category, kind, hp, state;
    public boolean active = true, frozen;
    public Motion position = new Motion(), velocity = new Motion();
    public Animator animator = new Animator();
    protected GameState game;

    /** True when inside the screen whose top left is camera. */
    public boolean isAt(Motion camera)
    {
        int px = GameEngine.toInt(position.x - camera.x), py = GameEngine.toInt(position.y - camera.y);
        return px >= 0 && py >= 0 && px < game.screenWidth && py < game.screenHeight;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
}
