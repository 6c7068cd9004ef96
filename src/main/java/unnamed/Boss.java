package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A level boss (kind 13) with its hp bar.
 */
public final class Boss extends Enemy
{
    public int maxHp = 100, drainLevel, stage, speedLevel;
    public Group owner;
    public Actor spawnData;
    public Motion homePoint, anchor;
    public Boss body = this;
    public Motion pose = new Motion();

    public Boss(GameState game, Actor placement, int x, int y)
    {
        super(game, placement, x, y);
        kind = 13;
        hp = maxHp;
    }

    public void changeState(int s)
    {
        state = s;
    }

    public void draw(Graphics g, Motion camera) {}
}
