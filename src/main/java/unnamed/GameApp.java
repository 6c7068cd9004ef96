package unnamed;

/**
 * The game's MIDlet.
 */
public final class GameApp extends AppContext
{
    /** Set by the pause screen's restart; the level restarts when play comes back. */
    public boolean restartRequested;

    /** Leaves the level for the front end. */
    public void returnToMenu()
    {
        game.endLevel();
        replaceAll("frontend");
    }

    /** Before the level restarts from game over. */
    public void retry()
    {
        // Clears the flag so the restart is not taken again when play comes back.
        restartRequested = false;
    }
}
