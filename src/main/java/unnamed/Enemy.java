package unnamed;

/**
 * An enemy made from a placement.
 */
public class Enemy extends Actor
{
    public Actor placement, target;
    public Boss boss;
    public Player hero;

    public Enemy(GameState game, Actor placement, int x, int y)
    {
        this.game = game;
        this.placement = placement;
        category = 1;
        position = new Motion(x, y);
        parent = placement.parent;
        wave = placement.wave;
    }

    public void activate()
    {
        active = true;
    }
}
