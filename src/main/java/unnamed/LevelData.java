package unnamed;

import java.util.Vector;

/**
 * A level's placements, read from /levels/ID.txt: a first line "width height" in pixels, then
 * one placement a line, "type x y [wave [parent [w h [layer]]]]" (pixels; wave 1, no parent,
 * 16 by 16 and layer 1 unless given; parent is the index of an earlier placement line, from 0).
 * Groups (4, 5, 7) and wave 1 bosses (42) are scene actors, type 14 a marker, the rest spawns.
 */
public final class LevelData
{
    public Vector sceneActors = new Vector(), spawns = new Vector(), markers = new Vector();
    /** The level's size, fixed point. */
    public int width, height;

    public static LevelData forLevel(int id)
    {
        LevelData d = new LevelData();
        String[] lines = TextResources.split(TextResources.utf8(Factory.readBytes("/levels/" + id + ".txt")), '\n');
        Vector all = new Vector();
        for (int i = 0; i < lines.length; i++)
        {
            String[] f = TextResources.split(lines[i].trim(), ' ');
            // Lines with fewer than two fields, such as blank lines, are skipped.
            if (f.length < 2)
                continue;
            // Defaults for the optional fields. A line may hold at most eight fields.
            int[] v = { 0, 0, 0, 1, -1, 16, 16, 1 };
            for (int k = 0; k < f.length; k++)
                v[k] = Integer.parseInt(f[k]);
            // The first line read with two fields or more gives the level size.
            if (d.width == 0)
            {
                d.width = GameEngine.toFixed(v[0]);
                d.height = GameEngine.toFixed(v[1]);
                continue;
            }
            int type = v[0];
            Actor a = type == 4 || type == 5 || type == 7 ? new Group() : new Actor();
            a.typeId = type;
            a.position = new Motion(v[1], v[2]);
            a.wave = v[3];
            // The parent index counts placement lines only (not the size or skipped lines) and
            // must name an earlier one.
            a.parent = v[4] < 0 ? null : (Actor) all.elementAt(v[4]);
            a.width = v[5];
            a.height = v[6];
            a.boxWidth = GameEngine.toFixed(v[5]);
            a.boxHeight = GameEngine.toFixed(v[6]);
            a.layer = a.depth = v[7];
            all.addElement(a);
            // Type 42 in a wave other than 1 is a spawn like the rest.
            if (a instanceof Group || type == 42 && a.wave == 1)
                d.sceneActors.addElement(a);
            else
                (type == 14 ? d.markers : d.spawns).addElement(a);
        }
        return d;
    }
}
