package unnamed;

/**
 * What a level counts for its results: energon picked up, destruction, enemies destroyed, and the
 * player's health left of its maximum.
 */
public final class LevelStats
{
    /**
     * healthMax starts at 1 so the results' health share never divides by zero before initialize
     * sets it.
     */
    public int energon, destruction, enemyCount, healthCount, healthMax = 1;
}
