package unnamed;

/**
 * Energon prices of the 19 shop items, in ShopScreen's order.
 */
public final class Prices
{
    private Prices() {}

    /**
     * Same length and order as levels; Profile sizes purchased from this length.
     */
    public static final int[] costs =
    {
        100, 200, 300, 400, 500,  150, 300, 450,  250, 500,
        800, 100, 200, 300, 400,  500, 300, 600,  1000
    };

    /** Upgrade level of each item within its part; a level above 1 needs the item before it. */
    static final int[] levels =
    {
        1, 2, 3, 4, 5,  1, 2, 3,  1, 2,
        1, 1, 2, 3, 4,  5, 1, 2,  1
    };
}
