package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved score table: the five best totals of each of the 14 missions, and the highest
 * mission reached (-1 on a new profile).
 */
public final class ScoreTable extends SaveData
{
    public int[][] levelScores = new int[14][5];
    public int highestLevel = -1;

    public void clearScores()
    {
        levelScores = new int[14][5];
    }

    /** Enters a level's total in rank order, opens the next mission, and saves. */
    void addScore(int level, int total)
    {
        // level must be 0 to 13.
        int[] row = levelScores[level];
        for (int i = 0; i < row.length; i++)
        {
            // Strict > ranks a tie below the earlier total; lower totals shift down and the last
            // drops off. E.g. row 900, 500, 300, 0, 0 and total 500 give 900, 500, 500, 300, 0.
            if (total > row[i])
            {
                System.arraycopy(row, i, row, i + 1, row.length - i - 1);
                row[i] = total;
                break;
            }
        }
        // Opens the next mission, at most 13, and never lowers the one reached.
        highestLevel = Math.max(highestLevel, Math.min(level + 1, levelScores.length - 1));
        saveScores();
    }

    public void saveScores()
    {
        store("scores", this);
    }

    void write(DataOutputStream out) throws IOException
    {
        // highestLevel first, then the rows in order, as read expects.
        out.writeInt(highestLevel);
        for (int l = 0; l < levelScores.length; l++)
            for (int i = 0; i < levelScores[l].length; i++)
                out.writeInt(levelScores[l][i]);
    }

    void read(DataInputStream in) throws IOException
    {
        highestLevel = in.readInt();
        for (int l = 0; l < levelScores.length; l++)
            for (int i = 0; i < levelScores[l].length; i++)
                levelScores[l][i] = in.readInt();
    }
}
