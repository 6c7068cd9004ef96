package unnamed;

/**
 * A hazard of kind 1, 2, 10 or 11.
 */
public final class Hazard extends Enemy
{
    public Hazard(GameState game, Actor placement, int x, int y, int kind)
    {
        super(game, placement, x, y);
        // This replaces whatever kind Enemy's constructor set.
        this.kind = kind;
    }
}
