package unnamed;

/**
 * The player's robot, moved and firing by the key bits.
 */
public final class Player extends Actor
{
    public int energy, mode, hopSpeed, hopTarget;
    public boolean grounded;

    public Player(GameState game, LevelData data)
    {
        this.game = game;
        hp = 100;
    }
}
