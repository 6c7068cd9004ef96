package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's saved record: the settings, the story stage (-1 before the first game), energon,
 * purchased upgrades and difficulty. Its shop and settings views are the record itself.
 */
public final class Profile extends SaveData
{
    public int stage = -1, energon, difficulty;
    public boolean[] purchased = new boolean[Prices.costs.length];
    /**
     * Both views are this object, so a change through either changes the record.
     */
    public Profile shop = this, settings = this;
    public ScoreTable scoreTable = new ScoreTable();

    static Profile load()
    {
        Profile p = new Profile();
        // A store with no record leaves the defaults; profile and scores live in separate stores.
        restore("profile", p);
        restore("scores", p.scoreTable);
        return p;
    }

    /** Clears progress: the story, energon, difficulty and the missions reached. */
    public void reset()
    {
        // Only the score table is saved here; these fields are stored on the next save.
        stage = -1;
        energon = 0;
        difficulty = 0;
        scoreTable.highestLevel = -1;
        scoreTable.saveScores();
    }

    public void clearPurchases()
    {
        purchased = new boolean[Prices.costs.length];
    }

    /** The first level of a part, or the level after one owned. */
    public boolean isUnlocked(int item)
    {
        // The level-1 test comes first, so item 0 never reads purchased[-1].
        return Prices.levels[item] == 1 || purchased[item - 1];
    }

    public void markPurchased(int item)
    {
        purchased[item] = true;
    }

    public int getDifficulty()
    {
        return difficulty;
    }

    void write(DataOutputStream out) throws IOException
    {
        // Fields are written in the order read expects them, settings first.
        super.write(out);
        out.writeInt(stage);
        out.writeInt(energon);
        out.writeInt(difficulty);
        // The count comes from Prices.costs, so a change in the item count changes the record
        // layout.
        for (int i = 0; i < purchased.length; i++)
            out.writeBoolean(purchased[i]);
    }

    void read(DataInputStream in) throws IOException
    {
        super.read(in);
        stage = in.readInt();
        energon = in.readInt();
        difficulty = in.readInt();
        for (int i = 0; i < purchased.length; i++)
            purchased[i] = in.readBoolean();
    }
}
