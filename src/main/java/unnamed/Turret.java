package unnamed;

/**
 * A fixed gun (kind 12): once on screen it fires fans of three.
 */
public final class Turret extends Enemy
{
    public Turret(GameState game, Actor placement, int x, int y)
    {
        super(game, placement, x, y);
        // Set after the base constructor runs, so this kind is the one the instance keeps.
        kind = 12;
    }
}
