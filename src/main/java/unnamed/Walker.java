package unnamed;

/**
 * A walking boss (kind 5). It waits until its fight starts (changeState(1)), then walks at the
 * player and fires; from stage 1 on it is armoured further.
 */
public final class Walker extends Enemy
{
    public int stage;

    public Walker(GameState game, Actor placement, int x, int y)
    {
        super(game, placement, x, y);
        kind = 5;
    }

    public void init()
    {
        super.init();
        // Added after super.init, so each stage adds 120 hit points on top of the base: stage 1
        // gives base plus 120.
        hp += 120 * stage;
    }
}
