package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The board: a TiledLayer of cols x rows square cells, centred across the width and placed below
 * the HUD text, which takes the top marginPercent of the height, and above the bottom margin.
 * The sprite sheet holds a column for each of the 12 tile types: row 0 is the tile on the board,
 * and rows 0 to 2 are the three frames of its sprites.
 */
public final class BoardView {

    private static final int TILE_TYPES = 12;
    private static final int FRAMES = 3;
    private Image sheet;
    private int cellSize;
    private TiledLayer tiles;

    public BoardView(int width, int height, int cols, int rows, int colorCount, GameScreen screen,
            Image spriteSheet, int marginPercent) {
        // Example: a height of 220 with marginPercent 10 gives a top of 22.
        int top = height * marginPercent / 100;
        // Even, so that a MatchEffect moving half a cell at a time lands exactly on a cell.
        cellSize = Math.min(width / cols, (height - 2 * top - GameScreen.bottomMargin) / rows) & ~1;
        // Twelve columns by three rows of cells. TiledLayer numbers tiles from 1, left to right,
        // so tile types 1 to 12 are exactly row 0.
        sheet = ImageScaler.scale(spriteSheet, TILE_TYPES * cellSize, FRAMES * cellSize);
        tiles = new TiledLayer(cols, rows, sheet, cellSize, cellSize);
        // Example: width 176, 4 columns and a cell of 40 give x = (176 - 160) / 2 = 8.
        tiles.setPosition((width - cols * cellSize) / 2, top);
    }

    public final int getOriginX() {
        return tiles.getX();
    }

    public final int getOriginY() {
        return tiles.getY();
    }

    /**
     * Cells are square, so the width and the height are both cellSize.
     */
    public final int getCellWidth() {
        return cellSize;
    }

    public final int getCellHeight() {
        return cellSize;
    }

    public final TiledLayer getTiles() {
        return tiles;
    }

    public final void setCell(int col, int row, int tileType) {
        tiles.setCell(col, row, tileType);
    }

    public final void reset() {
        // Tile 0 is an empty cell in a TiledLayer.
        tiles.fillCells(0, 0, tiles.getColumns(), tiles.getRows(), 0);
    }

    /**
     * Puts the level's tile types on the board; level[row][col] is 0 for an empty cell.
     */
    public final void loadLevel(int[][] level) {
        // level needs at least the board's rows and columns. Extra rows or columns are ignored.
        for (int row = 0; row < tiles.getRows(); row++) {
            for (int col = 0; col < tiles.getColumns(); col++) {
                tiles.setCell(col, row, level[row][col]);
            }
        }
    }

    public final void paint(Graphics g) {
        tiles.paint(g);
    }

    /**
     * The three frames of a tile type, one cell each.
     */
    final Image[] tileFrames(int tileType) {
        Image[] frames = new Image[FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            // tileType must be 1 to 12. Frame i is the cell in column tileType - 1, row i.
            frames[i] = Image.createImage(sheet, (tileType - 1) * cellSize, i * cellSize, cellSize, cellSize,
                    Sprite.TRANS_NONE);
        }
        return frames;
    }

    /**
     * A sprite of a tile type with its three frames.
     */
    final Sprite tileSprite(int tileType) {
        // One column, three cells high; the Sprite splits it into frames 0 to 2 from the top.
        return new Sprite(Image.createImage(sheet, (tileType - 1) * cellSize, 0, cellSize, FRAMES * cellSize,
                Sprite.TRANS_NONE), cellSize, cellSize);
    }
}
