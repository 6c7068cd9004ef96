package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The saved settings: language (-1 until one is chosen), sound and vibration. Each record lives
 * alone in its own record store.
 */
public class SaveData
{
    public int language = -1;
    public boolean soundOn = true, vibrationOn = true;

    public void toggleSound()
    {
        soundOn = !soundOn;
        save();
    }

    public void toggleVibration()
    {
        vibrationOn = !vibrationOn;
        save();
    }

    /** Sound and vibration back on. */
    public void resetDefaults()
    {
        // Language stays as it is.
        soundOn = vibrationOn = true;
        save();
    }

    void write(DataOutputStream out) throws IOException
    {
        out.writeInt(language);
        out.writeBoolean(soundOn);
        out.writeBoolean(vibrationOn);
    }

    void read(DataInputStream in) throws IOException
    {
        language = in.readInt();
        soundOn = in.readBoolean();
        vibrationOn = in.readBoolean();
    }

    public void save()
    {
        // Goes through the record's own write, so a Profile saves all of its fields.
        store("profile", this);
    }

    /** Writes record's data as the only record of the named store. */
    static void store(String name, SaveData record)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            record.write(new DataOutputStream(bytes));
            byte[] b = bytes.toByteArray();
            // true creates the store when it does not exist yet.
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // Record ids start at 1, so a store holding a record has its single record
            // overwritten.
            if (rs.getNumRecords() == 0)
                rs.addRecord(b, 0, b.length);
            else
                rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // The failure is printed only; the caller gets no sign of it.
            e.printStackTrace();
        }
    }

    /** Reads record's data from the named store; false when there is none. */
    static boolean restore(String name, SaveData record)
    {
        try
        {
            // Opening with true means a missing store comes back empty, not as an error.
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] b = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
            rs.closeRecordStore();
            // A read that fails partway leaves the fields it already filled, and returns false.
            if (b != null)
                record.read(new DataInputStream(new ByteArrayInputStream(b)));
            return b != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
