package unnamed;

/**
 * A piece of text shown by a widget.
 */
public final class TextLabel
{
    private String text;

    public TextLabel(String text)
    {
        this.text = text;
    }

    public TextLabel(char[] chars, int length)
    {
        // Only the first length characters are used.
        this(new String(chars, 0, length));
    }

    void set(String text)
    {
        this.text = text;
    }

    /** This text followed by other. */
    public TextLabel append(TextLabel other)
    {
        // append and withNumber change this label; concat leaves it and returns a new one.
        text = text + other.text;
        return this;
    }

    /** A new label of this text followed by other. */
    public TextLabel concat(TextLabel other)
    {
        return new TextLabel(text + other.text);
    }

    /** This text with its "%d" replaced by the number, or the number appended when it has none. */
    public TextLabel withNumber(int number)
    {
        int at = text.indexOf("%d");
        // Only the first "%d" is replaced; e.g. "Level %d" with 3 gives "Level 3", and "Score"
        // gives "Score 3".
        text = at < 0 ? text + " " + number : text.substring(0, at) + number + text.substring(at + 2);
        return this;
    }

    public String toString()
    {
        return text;
    }
}
