package unnamed;

/**
 * Slides a fixed-point point toward a pixel target at a speed.
 */
public final class Mover
{
    public int x, y;
    private final Motion motion = new Motion();

    public Mover(int x, int y)
    {
        // x and y go in unconverted, so they are fixed point already, unlike setTarget's pixel
        // target.
        this.x = motion.x = x;
        this.y = motion.y = y;
    }

    /** Moves toward pixel tx, ty at speed pixels a second; time is the widget's clock. */
    public void setTarget(int tx, int ty, int speed, int time)
    {
        // Speed a second over 18 gives the fixed-point speed a frame.
        motion.moveTo(tx, ty, Fixed.toFixed(speed) / 18);
    }

    /** One frame of the slide; false once it has arrived. */
    boolean step()
    {
        motion.finish();
        x = motion.x;
        y = motion.y;
        return motion.active;
    }
}
