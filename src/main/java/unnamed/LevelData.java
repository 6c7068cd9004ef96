package unnamed;

import java.util.Vector;

/**
 * A level's placements: scene actors, spawns and markers.
 */
public final class LevelData
{
    public Vector sceneActors = new Vector(), spawns = new Vector(), markers = new Vector();
    public int width = 240 << 8;

    public static LevelData forLevel(int id)
    {
        return new LevelData();
    }
}
