package unnamed;

/**
 * A fixed-point position (x, y) and the motion that moves it toward a target: mode 0 glides over
 * a number of frames, 1 moves at a speed, 2 and 4 snap at endTime, 3 eases in steps.
 */
public final class Motion
{
    public int x, y, targetX, targetY, frames, steps, mode, speed;
    public long startTime, endTime;
    public boolean active;

    public Motion() {}

    /** At pixel position px, py. */
    public Motion(int px, int py)
    {
        x = GameEngine.toFixed(px);
        y = GameEngine.toFixed(py);
    }

    public void setPosition(int px, int py)
    {
        x = GameEngine.toFixed(px);
        y = GameEngine.toFixed(py);
        // Placing the point cancels any motion under way, so finish leaves it where it was set.
        active = false;
    }

    /** Moves to pixel px, py at speed (fixed point per frame). */
    public void moveTo(int px, int py, int speed)
    {
        this.speed = speed;
        aim(px, py, 1);
    }

    /** Glides to pixel px, py over the given number of frames. */
    public void glideTo(int px, int py, int frames)
    {
        this.frames = frames;
        aim(px, py, 0);
    }

    /** Eases to pixel px, py, covering a steps-th of the distance left each frame. */
    public void easeTo(int px, int py, int steps)
    {
        this.steps = steps;
        aim(px, py, 3);
    }

    /** Starts motion mode toward pixel px, py. */
    private void aim(int px, int py, int mode)
    {
        targetX = GameEngine.toFixed(px);
        targetY = GameEngine.toFixed(py);
        this.mode = mode;
        active = true;
    }

    /** One step of a move at speed; arrives and stops within a step of the target. */
    public void finish()
    {
        if (!active)
            return;
        int ddx = targetX - x, ddy = targetY - y;
        // Distance is the larger axis gap, so a step moves speed along the longer axis and scales
        // the other; e.g. ddx 3000, ddy 1500, speed 600 moves 600 and 300.
        int dist = Math.max(Math.abs(ddx), Math.abs(ddy));
        // A speed of zero or less snaps straight to the target.
        if (dist <= speed || speed <= 0)
        {
            x = targetX;
            y = targetY;
            active = false;
        }
        else
        {
            // The long product keeps ddx * speed from overflowing int before the divide.
            x += (int) ((long) ddx * speed / dist);
            y += (int) ((long) ddy * speed / dist);
        }
    }

    /**
     * Takes only m's position; this motion's target, mode and active flag are kept.
     */
    public void copyFrom(Motion m)
    {
        x = m.x;
        y = m.y;
    }
}
