package unnamed;

/**
 * A fixed gun boss (kind 12).
 */
public final class Turret extends Enemy
{
    public Turret(GameState game, Actor placement, int x, int y)
    {
        super(game, placement, x, y);
        kind = 12;
    }

    public void changeState(int s)
    {
        state = s;
    }
}
