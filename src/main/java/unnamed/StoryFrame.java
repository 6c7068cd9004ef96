package unnamed;

/**
 * One frame of a story: a text in the top (0) or bottom (1) box with a picture, or in the
 * narrator box (box 2) with none.
 */
public final class StoryFrame
{
    public int picture, textId, box, extra;

    /** A narrator frame. */
    public StoryFrame(int textId)
    {
        // picture -1 marks a frame with no picture.
        this(-1, textId, 2);
    }

    public StoryFrame(int picture, int textId, int box)
    {
        // extra is 0 unless given.
        this(picture, textId, box, 0);
    }

    public StoryFrame(int picture, int textId, int box, int extra)
    {
        this.picture = picture;
        this.textId = textId;
        this.box = box;
        this.extra = extra;
    }
}
