package unnamed;

/**
 * An event posted to a level's event queue.
 */
public final class GameEvent
{
    /**
     * Plain fields with no behaviour. GameState keeps one instance in its event field.
     */
    public int value, flag;
}
