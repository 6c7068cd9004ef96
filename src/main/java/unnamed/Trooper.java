/*
 * Builds an Enemy through the base constructor, then marks its kind as 6.
 */
package unnamed;

/**
 * A foot soldier (type 6).
 */
public final class Trooper extends Enemy
{
    public Trooper(GameState game, Actor placement, int x, int y)
    {
        super(game, placement, x, y);
        kind = 6;
    }
}
