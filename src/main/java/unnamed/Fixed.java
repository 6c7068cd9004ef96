/*
 * Converts whole numbers to the game's fixed point through GameEngine.toFixed.
 */
package unnamed;

/**
 * Fixed point, int << 8.
 */
public final class Fixed
{
    private Fixed() {}

    public static int toFixed(int v)
    {
        return GameEngine.toFixed(v);
    }
}
