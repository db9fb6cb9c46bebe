package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A cleared tile that GameScreen drops to the bottom and then slides off the screen.
 */
public final class FallingBlock {

    public Sprite sprite;
    public Image[] frames;
    public int x;
    public int y;
    public int width;
    public int screenHeight;
    public int tileType;
    public int frame;
    public int frameTicks;

    public FallingBlock(int x, int y, int screenWidth, int screenHeight, int tileType) {
        this.x = x;
        this.y = y;
        this.screenHeight = screenHeight;
        this.tileType = tileType;
        // GameScreen.board must be built before any FallingBlock is made.
        this.sprite = GameScreen.board.tileSprite(tileType);
        this.frames = GameScreen.board.tileFrames(tileType);
        // One cell wide.
        this.width = frames[0].getWidth();
    }
}
