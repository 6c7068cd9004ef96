package unnamed;

import java.util.Vector;

/**
 * A level's posted events, oldest first.
 */
public final class EventQueue extends Vector<GameEvent>
{
    public void post(GameEvent e)
    {
        // A copy is queued, so later changes to e do not reach the queue.
        GameEvent copy = new GameEvent();
        copy.value = e.value;
        copy.flag = e.flag;
        addElement(copy);
    }
}
