package unnamed;

/**
 * A walking boss (kind 5).
 */
public final class Walker extends Enemy
{
    public int stage;

    public Walker(GameState game, Actor placement, int x, int y)
    {
        super(game, placement, x, y);
        kind = 5;
    }

    public void changeState(int s)
    {
        state = s;
    }
}
