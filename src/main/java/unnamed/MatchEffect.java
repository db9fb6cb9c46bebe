package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * The sprite of a matched tile, which GameScreen moves from the second pick to the first by speed
 * pixels a frame. Half a cell divides every distance between cells, so it lands exactly.
 */
public final class MatchEffect {

    public Sprite sprite;
    public int x;
    public int y;
    public int frame;
    public int frameTicks;
    public int speed;

    public MatchEffect(int x, int y, int screenWidth, int screenHeight, int tileType) {
        this.x = x;
        this.y = y;
        this.sprite = GameScreen.board.tileSprite(tileType);
        // cellSize is even, so speed is whole. Example: a cell of 40 moves 20 a frame, two frames
        // per cell.
        this.speed = GameScreen.board.getCellWidth() / 2;
    }
}
