package unnamed;

/**
 * The game's tables: mission names and areas, boss bonuses, parallax factors and animation slots.
 */
public final class GameData
{
    private GameData() {}

    /** Name text of each level, 0 to 14. */
    public static final short[] levelNameIds = { 51, 53, 55, 98, 100, 17, 19, 57, 65, 68, 33, 35, 37, 39, 71 };

    /** Area of each of the 14 missions. */
    public static final int[] levelAreas = { 0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 4 };

    /** First mission of each of the 5 areas, then one past the last mission. */
    public static final int[] areaFirstLevel = { 0, 3, 5, 7, 10, 14 };

    /** Score bonus of each level; non-zero on the boss levels. */
    public static final int[] levelBonus = { 0, 0, 500, 0, 0, 0, 0, 0, 0, 500, 0, 0, 500, 1000, 0 };

    /** Parallax factors of the far hills, near hills and ground, fixed point, per level. */
    public static final short[][] parallaxFactors = {
        { 64, 128, 256 }, { 64, 128, 256 }, { 48, 128, 256 }, { 64, 160, 256 }, { 64, 160, 256 },
        { 32, 96, 256 }, { 32, 96, 256 }, { 64, 128, 256 }, { 48, 112, 256 }, { 48, 112, 256 },
        { 80, 160, 256 }, { 80, 160, 256 }, { 64, 144, 256 }, { 64, 144, 256 }, { 32, 128, 256 } };

    /** Animation slots. */
    public static final int FLASH_SLOT = 0, ARROW_SLOT = 1, ARROW_BREAK_SLOT = 2, BOSS_SLOT = 3;
}
