package unnamed;

/**
 * Marks a screen that takes actions from its widgets and soft keys; also holds the shared level
 * constants.
 */
public interface ActionListener
{
    /** Width and height of a boss's hit box, in pixels. */
    int WIDTH = 40;
    int HEIGHT = 60;
    /** Extra camera lead, in fixed point, when the camera glides to an escort. */
    int CAMERA_OFFSET = 40 << 8;
    /** Hop speed and height of the player, in fixed point. */
    int HOP_HEIGHT = 12 << 8;
}
