/*
 * Runs the in-game canvas of a tile-matching game: a level menu, a board of numbered cells, a
 * countdown timer and full-screen ads shown between states. Player input reaches keyPressed or
 * pointerPressed, which pick two cells in turn; an equal pair clears both cells and starts an
 * effect sprite that travels from the second cell back to the first. paint both draws and advances
 * the animations, and it also spots a cleared board. tick, driven by a Timer, counts down time and
 * the level-up delay. Every phase change goes through the static state field; ended levels pass
 * through the transition state, whose ad closes into handleNextState, and nextState picks what
 * follows.
 */
package unnamed;

import com.dortavex.scrameBall.BitmapFontRenderer;
import com.dortavex.scrameBall.GameDescriptions;
import com.dortavex.scrameBall.LevelLoader;
import com.dortavex.scrameBall.LevelSelector;
import com.dortavex.scrameBall.ScrameBall;
import com.dortavex.scrameBall.ScrollTextPanel;
import com.dortavex.scrameBall.SplashMenuCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In-game canvas that draws the game board, animations and overlays.
 */
public final class GameScreen extends Canvas implements CommandListener, Tickable, smapps.g {
    /**
     * The seven state codes, 0 to 6, are compared with the static state field; nothing in this
     * class reassigns them.
     */
    private int stateMenu = 0;
    private int stateRunning = 1;
    private int stateGameOver = 2;
    private int stateTransition = 3;
    private int stateLevelUp = 4;
    private int stateWin = 5;
    private int statePaused = 6;
    private Image pausedImage, resumeImage;
    private Image winImage;
    private int spawnLimit = 3;
    private boolean showIntro;
    /**
     * Scrolling text shown on the intro screen, sized in the constructor to fit between the ad
     * banner's top and bottom areas.
     */
    private ScrollTextPanel descriptionPanel;
    private int score;
    private LevelSelector levelSelector;
    /**
     * The current phase, static and shared, so code outside this instance can read it; paint, tick
     * and the input handlers switch on it.
     */
    public static int state;
    private int boardRows, boardCols;
    private Timer ticker;
    /**
     * The board of the level being played, replaced by startLevel and by handleNextState on each
     * level change; static, like state.
     */
    public static BoardView board;
    private Image backgroundImage, backButtonImage;
    private int screenWidth;
    private int screenHeight;
    private Image spriteSheet;
    private Image gameOverImage;
    private Image levelUpImage;
    private Image menuButtonImage;
    private LevelLoader levelLoader;
    /**
     * Level map resources, indexed by level number minus one, so level 4 loads index 3.
     */
    private String[] levelPaths = {
            "/res/level/level_1.txt",
            "/res/level/level_2.txt",
            "/res/level/level_3.txt",
            "/res/level/level_4.txt",
            "/res/level/level_5.txt",
            "/res/level/level_6.txt",
            "/res/level/level_7.txt",
            "/res/level/level_8.txt",
            "/res/level/level_9.txt",
            "/res/level/level_10.txt",
    };
    /**
     * The highest level reached, read back from LevelSelector storage and raised and saved by
     * handleNextState when the player clears that level.
     */
    private int unlockedLevel = 1;
    /**
     * The level number being played, starting at 1; reaching levelCount + 1 ends the game with a
     * win.
     */
    private int currentLevel = 1;
    private int[][] levelData;
    private int levelCount = 10;
    private smapps.AdBanner adBanner;
    private ScrameBall midlet;
    private boolean levelComplete;
    /**
     * Counts ticks spent in the level-up state; at 20 tick returns to play.
     */
    private int levelUpTicks;
    /**
     * Focus index, 1 to 3 with wrap-around, for the game-over and paused screens under up and down
     * keys.
     */
    private int menuIndex;
    private static int topMargin;
    /**
     * Height of the ad banner's bottom area, also used by paint to stop falling blocks above it.
     */
    public static int bottomMargin;
    public static GameScreen instance;
    private Image[] numberImages;
    private int pointerX, pointerY;
    private int timeLeft = 100;
    /**
     * Fixed pool of falling blocks sharing maxDrops slots; a null slot is free and is reused by
     * the next spawn.
     */
    private FallingBlock[] dropItems;
    private int maxDrops = 10;
    /**
     * Pool of match effects, one made per matched pair; paint clears all of them once an effect
     * reaches its target.
     */
    private MatchEffect[] effects;
    /**
     * Follow-up chosen when the transition ad closes: 1 returns to the menu, 2 loads the next
     * level, 3 shows game over, 4 shows the win screen; handleNextState sets it back to -1.
     */
    private int nextState;
    private int colorCount = 6;
    private Command backCommand;
    private BitmapFontRenderer textRenderer;
    /**
     * Keyboard cursor position in cells; startLevel puts it at 0,0 before a new level.
     */
    private int cursorRow = 5, cursorCol = 5;
    /**
     * Values of the first and second picked cells; a pair matches only when these two are equal,
     * so the reset values 20 and 15 keep a half-finished pick from matching.
     */
    private int firstTile = 20;
    private int secondTile = 15;
    /**
     * 0 before a pick, 1 after the first cell is held; the second pick always returns it to 0 or,
     * on a mismatch, to 1.
     */
    private int selectStep;
    private int firstRow, firstCol;
    /**
     * Pixel position of the first picked cell, kept for drawing the connector line.
     */
    private int selectedX, selectedY;
    /**
     * Ticks since timeLeft last dropped; every tenth tick removes one unit.
     */
    private int timeTicks;
    /**
     * Pixel target of the match effect (the first picked cell); a falling block spawns here once
     * the effect arrives.
     */
    int startY;
    int startX;
    /**
     * 0 when idle and accepting picks, 1 while an effect travels, 2 once it has arrived; paint
     * then clears the first cell and spawns a falling block.
     */
    int animState;
    /**
     * Pixel position of the second picked cell, moved in step with the effect so the connector
     * line follows it.
     */
    int currentX;
    int currentY;

    /**
     * Prepare the game canvas and backing resources.
     */
    public GameScreen(ScrameBall midlet) {
        // Full-screen mode is set before reading the size so that width and height cover the whole
        // display.
        setFullScreenMode(true);
        instance = this;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        // Only on this device does a BACK command route through commandAction; other devices get a
        // drawn menu button instead.
        if (ScrameBall.isNokiaAsha501()) {
            this.backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(this.backCommand);
            setCommandListener(this);
        }
        this.midlet = midlet;
        this.boardCols = 12;
        this.boardRows = 12;
        this.descriptionPanel = new ScrollTextPanel();
        // The ad banner's top and bottom heights set the free area used for the description, the HUD
        // text and the drop limits.
        this.adBanner = smapps.AdBanner.create(this.midlet, this.screenWidth, this.screenHeight, this, this,
                ScrameBall.adsFlag);
        topMargin = this.adBanner.getTopHeight();
        bottomMargin = this.adBanner.getBottomHeight();
        // Room left between the ad areas; for example, a 320-pixel screen with 20-pixel banners at
        // top and bottom leaves 280, and the panel gets 270 of that.
        int borderHeight = this.screenHeight - (topMargin + bottomMargin);
        int panelWidth = ImageScaler.scaleValue(this.screenWidth, 96);
        this.descriptionPanel.setViewSize(panelWidth, borderHeight - 10);
        int borderWidth = ImageScaler.scaleValue(this.screenWidth, 2);
        this.descriptionPanel.setOrigin(borderWidth, topMargin + 6);
        this.descriptionPanel.setText(GameDescriptions.gameDescription);
        this.levelSelector = new LevelSelector(this.screenWidth, this.screenHeight, this.boardRows, this.boardCols,
                this.levelCount);
        this.levelSelector.setTotalLevels(this.levelCount);
        this.showIntro = true;
        // Restores the highest level reached from persistent storage before any level is played.
        this.unlockedLevel = LevelSelector.loadLevel();
        try {
            this.spriteSheet = Image.createImage("/res/game/sprite.png");
            this.gameOverImage = Image.createImage("/res/game/gameover.png");
            // Overlay images take 60% of the width and 20% of the height; on a 240x320 screen that
            // is 144x64 pixels.
            this.gameOverImage = ImageScaler.scale(this.gameOverImage, (this.screenWidth * 60) / 100,
                    (this.screenHeight * 20) / 100);
            this.winImage = Image.createImage("/res/game/win.png");
            this.winImage = ImageScaler.scale(this.winImage, (this.screenWidth * 60) / 100,
                    (this.screenHeight * 20) / 100);
            this.levelUpImage = Image.createImage("/res/game/levelUp.png");
            this.levelUpImage = ImageScaler.scale(this.levelUpImage, (this.screenWidth * 60) / 100,
                    (this.screenHeight * 20) / 100);
            this.menuButtonImage = Image.createImage("/res/menu/back.png");
            this.menuButtonImage = ImageScaler.scale(this.menuButtonImage, (this.screenWidth * 20) / 100,
                    (this.screenHeight * 12) / 100);
            this.backgroundImage = Image.createImage("/res/game/background.png");
            this.backgroundImage = ImageScaler.scale(this.backgroundImage, this.screenWidth, this.screenHeight);
            this.backButtonImage = Image.createImage("/res/game/back.png");
            this.backButtonImage = ImageScaler.scale(this.backButtonImage, (this.screenWidth * 20) / 100,
                    (this.screenHeight * 12) / 100);
            this.pausedImage = Image.createImage("/res/game/paused.png");
            this.pausedImage = ImageScaler.scale(this.pausedImage, (this.screenWidth * 60) / 100,
                    (this.screenHeight * 20) / 100);
            this.resumeImage = Image.createImage("/res/game/Sresume.png");
            this.resumeImage = ImageScaler.scale(this.resumeImage, (this.screenWidth * 20) / 100,
                    (this.screenHeight * 12) / 100);
            // Starting the timer, creating the loader and allocating both pools sit inside the
            // try, so an IOException from any image above leaves them unset.
            startTimer();
            this.levelLoader = new LevelLoader();
            this.numberImages = new Image[4];
            loadNumberImages();
            // Both pools share the maxDrops capacity of 10 slots.
            this.dropItems = new FallingBlock[this.maxDrops];
            this.effects = new MatchEffect[this.maxDrops];
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadNumberImages() {
        // Loads the images 1.png to 4.png into slots 0 to 3, each at 13% of the width and 10% of
        // the height; each load has its own try, so a missing file leaves only that slot null.
        for (int i = 0; i < 4; i++) {
            try {
                this.numberImages[i] = Image.createImage("/res/game/" + (i + 1) + ".png");
                this.numberImages[i] = ImageScaler.scale(this.numberImages[i], (this.screenWidth * 13) / 100,
                        (this.screenHeight * 10) / 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialise the board for the supplied level data.
     */
    public final void startLevel(int[][] levelData) {
        // Picks the board size and colour count from the selected level unless a level was just
        // completed; in that case handleNextState has already set them and they are kept.
        this.levelData = levelData;
        if (!this.levelComplete) {
            // The cursor starts on the first cell, which every board size holds.
            this.cursorRow = this.cursorCol = 0;
            // The selector index is zero-based, so index 0 is level 1 with a 4x4 board and 4
            // colours, and index 5 or higher gets 12x12 with 12 colours.
            if (this.levelSelector.currentLevel + 1 == 1) {
                this.boardRows = 4;
                this.boardCols = 4;
                this.colorCount = 4;
            } else if (this.levelSelector.currentLevel + 1 == 2) {
                this.boardRows = 4;
                this.boardCols = 5;
                this.colorCount = 5;
            } else if (this.levelSelector.currentLevel + 1 == 3) {
                this.boardRows = 6;
                this.boardCols = 6;
                this.colorCount = 6;
            } else if (this.levelSelector.currentLevel + 1 == 4) {
                this.boardRows = 6;
                this.boardCols = 7;
                this.colorCount = 7;
            } else if (this.levelSelector.currentLevel + 1 == 5) {
                this.boardRows = 7;
                this.boardCols = 8;
                this.colorCount = 8;
            } else {
                this.boardCols = 12;
                this.boardRows = 12;
                this.colorCount = 12;
            }
        }
        this.levelSelector.setTotalLevels(this.levelCount);
        this.unlockedLevel = LevelSelector.loadLevel();
        // On screens of 176x220 or smaller the board is built with 40 extra pixels of height.
        if (this.screenWidth <= 176 && this.screenHeight <= 220) {
            board = new BoardView(getWidth(), getHeight() + 40, this.boardCols, this.boardRows, this.colorCount, this,
                    this.spriteSheet, 10);
        } else {
            board = new BoardView(getWidth(), getHeight(), this.boardCols, this.boardRows, this.colorCount, this,
                    this.spriteSheet, 10);
        }
        this.textRenderer = new BitmapFontRenderer(getWidth());
        // The board is reset before the level data is applied, so that leftover cells from the
        // last level do not remain.
        board.reset();
        initBoard(levelData);
        board.loadLevel(levelData);
    }

    /**
     * Renders the current frame based on the active state.
     * @param g drawing context
     */
    protected final void paint(Graphics g) {
        // Every paint sets this flag to 2, which lets commandAction accept BACK and keeps
        // handleNextState from handing off to the splash canvas.
        ScrameBall.midlet.fulladSkipAction = 2;
        g.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (state == stateMenu) {
            // Restarts the timer if keyPressed cancelled it when leaving play.
            startTimer();
            // The menu shows level 1 until the selector picks another level through a key or a
            // tap.
            this.currentLevel = 1;
            if (showIntro) {
                g.drawImage(SplashMenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                this.descriptionPanel.drawPanel(g);
                // Resets the clip that descriptionPanel.drawPanel may have narrowed, so the prompt text is
                // not cut off.
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawString("Press any key / touch", this.screenWidth / 2,
                        this.screenHeight - this.adBanner.getBottomHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.setColor(0xFFFFFF);
                this.levelSelector.drawLevels(g);
            }
            this.adBanner.paint(g, 0, 0);

            this.adBanner.setFullScreen(false);
            return;
        }
        if (state == stateRunning) {
            startTimer();
            // Highlight the cell under the cursor
            int cursorX = board.getOriginX();
            int cursorY = board.getOriginY();
            int rowStep = board.getCellHeight();
            int colStep = board.getCellWidth();
            for (int row = 0; row < this.boardRows; row++) {
                for (int col = 0; col < this.boardCols; col++) {
                    if (row == this.cursorRow && col == this.cursorCol) {
                        // The highlight extends by a tenth of a cell; with 30-pixel cells the
                        // margin is 3, and the rectangle starts 1 pixel up and left and is 33
                        // pixels square.
                        int margin = board.getCellWidth() / 10;
                        // On touch devices an empty cell under the cursor gets no highlight.
                        if (!SplashMenuCanvas.touchDevice || board.getTiles().getCell(col, row) > 0) {
                            g.setColor(0xFFFFFF);
                            g.fillRect(cursorX - margin / 2, cursorY - margin / 2, board.getCellWidth() + margin,
                                    board.getCellHeight() + margin);
                        }
                    }
                    cursorX += colStep;
                }
                cursorY += rowStep;
                cursorX = board.getOriginX();
            }
            // Each frame moves every live falling block and paints it at its current frame.
            for (int i = 0; i < this.maxDrops; i++) {
                if (this.dropItems[i] != null) {
                    this.dropItems[i].sprite.setPosition(this.dropItems[i].x, this.dropItems[i].y);
                    this.dropItems[i].sprite.setFrame(this.dropItems[i].frame);
                    this.dropItems[i].sprite.paint(g);
                    // A block falls 20 pixels per frame until it is within its own height plus the
                    // bottom ad area plus 20 pixels of the screen bottom.
                    if (this.dropItems[i].y < this.dropItems[i].screenHeight
                            - (this.dropItems[i].frames[0].getHeight() + bottomMargin + 20)) {
                        this.dropItems[i].y += 20;
                    } else {
                        // Once landed, the block cycles through frames 0 to 2, advancing one frame
                        // every second paint.
                        this.dropItems[i].frameTicks++;
                        if (this.dropItems[i].frameTicks % 2 == 0) {
                            this.dropItems[i].frame++;
                        }
                        if (this.dropItems[i].frame == 3) {
                            this.dropItems[i].frame = 0;
                            this.dropItems[i].frameTicks = 0;
                        }
                        // Tile types 2, 3, 8 and 10 slide right at 15 pixels per frame; all other
                        // types slide left.
                        if (this.dropItems[i].tileType == 2 || this.dropItems[i].tileType == 8
                                || this.dropItems[i].tileType == 10 || this.dropItems[i].tileType == 3) {
                            this.dropItems[i].x += 15;
                        } else {
                            this.dropItems[i].x -= 15;
                        }
                    }
                    // A block more than its width plus 10 pixels past either side of the screen
                    // frees its slot.
                    if (this.dropItems[i].x < -this.dropItems[i].width - 10
                            || this.dropItems[i].x > this.screenWidth + this.dropItems[i].width + 10) {
                        this.dropItems[i] = null;
                    }
                }
            }
            // A cleared board empties the block pool and enters the transition state; the check
            // sits on the last slot so that the state is set once after all slots are cleared.
            if (this.levelComplete) {
                for (int i = 0; i < this.maxDrops; i++) {
                    if (this.dropItems[i] != null) {
                        this.dropItems[i] = null;
                    }
                    if (i == this.maxDrops - 1) {
                        state = stateTransition;
                        // Levels below the last, for example 3 of 10, lead to the next level
                        // through code 2; the last level leads to the win screen through code 4.
                        if (this.currentLevel < this.levelCount) {
                            this.nextState = 2;
                        } else {
                            this.nextState = 4;
                        }
                    }
                }
            }
            // The break leaves only the column loop, which is enough, since a single nonzero cell
            // keeps the flag true.
            boolean hasRemainingCells = false;
            for (int i = 0; i < this.boardRows; i++) {
                for (int j = 0; j < this.boardCols; j++) {
                    if (board.getTiles().getCell(j, i) != 0) {
                        hasRemainingCells = true;
                        break;
                    }
                }
            }
            if (!hasRemainingCells) {
                this.levelComplete = true;
            }
            // The effect has reached the first cell, so that cell is now cleared and a falling
            // block of the matched type starts from its position.
            if (this.animState == 2) {
                board.setCell(this.firstCol, this.firstRow, 0);
                for (int i = 0; i < this.maxDrops; i++) {
                    if (this.effects[i] != null) {
                        this.effects[i] = null;
                    }
                }
                for (int i = 0; i < this.maxDrops; i++) {
                    if (this.dropItems[i] == null) {
                        this.dropItems[i] = new FallingBlock(this.startX, this.startY, this.screenWidth,
                                this.screenHeight, this.secondTile);
                        break;
                    }
                }
                // Reset after the spawn so the matched value no longer equals firstTile and the
                // connector line stops drawing.
                this.secondTile = 15;
                this.animState = 0;
            }
            if (board != null) {
                board.paint(g);
            }
            // Effects animate one frame per 10 paints and, while animState is 1, move one speed
            // step at a time toward startX, startY: vertically first, then horizontally.
            for (int i = 0; i < this.maxDrops; i++) {
                if (this.effects[i] != null) {
                    this.effects[i].sprite.setPosition(this.effects[i].x, this.effects[i].y);
                    this.effects[i].sprite.setFrame(this.effects[i].frame);
                    this.effects[i].sprite.paint(g);
                    this.effects[i].frameTicks++;
                    if (this.effects[i].frameTicks % 10 == 0) {
                        this.effects[i].frame++;
                    }
                    if (this.effects[i].frame == 3) {
                        this.effects[i].frame = 0;
                        this.effects[i].frameTicks = 0;
                    }
                    // currentX and currentY are moved by the same step so the connector line
                    // shortens with the effect; when both axes equal the target, animState becomes
                    // 2.
                    if (instance.animState == 1) {
                        if (this.effects[i].y != instance.startY) {
                            if (this.effects[i].y > instance.startY) {
                                this.effects[i].y -= this.effects[i].speed;
                                instance.currentY -= this.effects[i].speed;
                            } else {
                                this.effects[i].y += this.effects[i].speed;
                                instance.currentY += this.effects[i].speed;
                            }
                        } else if (this.effects[i].x != instance.startX) {
                            if (this.effects[i].x > instance.startX) {
                                this.effects[i].x -= this.effects[i].speed;
                                instance.currentX -= this.effects[i].speed;
                            } else {
                                this.effects[i].x += this.effects[i].speed;
                                instance.currentX += this.effects[i].speed;
                            }
                        } else {
                            instance.animState = 2;
                        }
                    }
                }
            }

            // Draw score on the left
            g.setColor(0xFFFFFF);
            // The HUD sits 4 pixels below the top ad area, with score on the left, level in the
            // centre and time on the right.
            this.textRenderer.drawText(g, "score:" + this.score, 0,
                    this.adBanner.getTopHeight() + 4, 3, 1);

            // Draw level in center
            this.textRenderer.drawText(g, "l:" + this.currentLevel,
                    this.screenWidth / 2, this.adBanner.getTopHeight() + 4, 5, 1);

            // Draw timer on the right
            this.textRenderer.drawText(g, "time:" + this.timeLeft,
                    this.screenWidth, this.adBanner.getTopHeight() + 4, 4, 1);
            // Draw the ad banner
            this.adBanner.setAutoRotate(false);
            this.adBanner.paint(g, 0, 0);

            this.adBanner.setFullScreen(false);
            // The bottom-right menu button is drawn on every device except the one using the BACK
            // command; pointerPressed tests the same corner.
            if (!ScrameBall.isNokiaAsha501()) {
                g.drawImage(this.menuButtonImage, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                g.setColor(0xFFFFFF);
            }
            // While a matching pair is shown, two lines form an L joining the cell centres: one
            // along the first cell's row to the second cell's column, then one down that column to
            // the second cell.
            if (this.firstTile == this.secondTile) {
                g.drawLine(this.currentX + board.getCellHeight() / 2, this.selectedY + board.getCellHeight() / 2,
                        this.selectedX + board.getCellHeight() / 2, this.selectedY + board.getCellHeight() / 2);
                g.drawLine(this.currentX + board.getCellHeight() / 2, this.currentY + board.getCellHeight() / 2,
                        this.currentX + board.getCellHeight() / 2, this.selectedY + board.getCellHeight() / 2);
            }
            // Reaching one past the last level switches to the win screen on the next paint.
            if (this.currentLevel >= this.levelCount + 1) {
                state = stateWin;
                return;
            }
        } else {
            if (state == stateTransition) {
                // The ad paints full screen; once paintFullScreen reports it is no longer showing,
                // the follow-up chosen in nextState runs.
                this.adBanner.setFullScreen(true);
                boolean adShowing = this.adBanner.paintFullScreen(g);
                if (!adShowing) {
                    handleNextState(smapps.AdBanner.skipAction);
                }
                return;
            }
            if (state == stateGameOver) {
                g.drawImage(SplashMenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                if (!ScrameBall.isNokiaAsha501()) {
                    // Game-over buttons: back at the bottom right, 10 pixels in from the edge, and
                    // resume at the bottom left; pointerPressed tests these same areas.
                    g.drawImage(this.backButtonImage, this.screenWidth - 10, this.screenHeight - this.menuButtonImage.getHeight(),
                            Graphics.RIGHT | Graphics.TOP);
                }
                g.drawImage(this.resumeImage, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                this.adBanner.paint(g, 0, 0);

                this.adBanner.setFullScreen(false);
                return;
            }
            if (state == stateLevelUp) {
                g.drawImage(SplashMenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.levelUpImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);

                this.adBanner.paint(g, 0, 0);

                this.adBanner.setFullScreen(false);
                return;
            }
            if (state == stateWin) {
                g.drawImage(SplashMenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.winImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);

                this.adBanner.paint(g, 0, 0);

                this.adBanner.setFullScreen(false);
                if (ScrameBall.isNokiaAsha501()) {
                    g.setColor(0xFFFFFF);
                    g.drawString("Menu", this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                }
            } else if (state == statePaused) {
                g.drawImage(SplashMenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.pausedImage, this.screenWidth / 2, this.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);

                this.adBanner.paint(g, 0, 0);

                this.adBanner.setFullScreen(false);
                if (!ScrameBall.isNokiaAsha501()) {
                    g.drawImage(this.menuButtonImage, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                    g.drawImage(this.resumeImage, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                    return;
                }
                // On the BACK-command device, the paused screen draws text labels on a 15-pixel
                // black strip instead of the button images.
                g.setColor(0);
                g.fillRect(0, this.screenHeight - 15, this.screenWidth, 15);
                g.setColor(0xFFFFFF);
                g.drawString("Menu", this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawString("Resume", 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Clears score, time, the second pick value and the line coordinates; the board, state and
     * level number are left unchanged.
     */
    private void resetGame() {
        this.score = 0;
        this.timeLeft = 100;
        this.secondTile = 15;
        this.spawnLimit = 20;
        this.currentY = 0;
        this.selectedY = 0;
        this.currentX = 0;
        this.selectedX = 0;
    }

    /**
     * Handles keyboard input depending on the current game state.
     * @param keyCode LCDUI key code
     */
    protected final void keyPressed(int keyCode) {
        if (state == stateRunning) {
            // Key codes -1 to -4 move the cursor up, down, left and right, clamped to the board.
            // Reaching the top or bottom row moves the ad banner's focus to its top or bottom
            // area.
            if (keyCode == -1) {
                if (this.cursorRow > 0) {
                    this.cursorRow--;
                }
                if (this.cursorRow == 0) {
                    this.adBanner.setFocus(true, false);
                } else {
                    this.adBanner.setFocus(false, false);
                }
            } else if (keyCode == -2) {
                if (this.cursorRow < this.boardRows - 1) {
                    this.cursorRow++;
                }
                if (this.cursorRow == this.boardRows - 1) {
                    this.adBanner.setFocus(false, true);
                } else {
                    this.adBanner.setFocus(false, false);
                }
            } else if (keyCode == -3) {
                if (this.cursorCol > 0) {
                    this.cursorCol--;
                }
                this.adBanner.setFocus(false, false);
            } else if (keyCode == -4) {
                if (this.cursorCol < this.boardCols - 1) {
                    this.cursorCol++;
                }
                this.adBanner.setFocus(false, false);
            } else if (keyCode == -5) {
                // Picking is ignored while an effect is moving or finishing, so a new pair can't
                // start before the last one is cleared.
                if (this.animState == 0) {
                    int posX = board.getOriginX();
                    int posY = board.getOriginY();
                    int cellHeight = board.getCellHeight();
                    int cellWidth = board.getCellWidth();
                    // Scans the cells in row order, tracking each cell's pixel position, until it
                    // finds the cursor cell; the pick logic below runs only for that cell.
                    rows:
                    for (int row = 0; row < this.boardRows; row++) {
                        for (int col = 0; col < this.boardCols; col++) {
                            if (row != this.cursorRow || col != this.cursorCol) {
                                posX += cellWidth;
                                continue;
                            }
                            this.selectStep++;
                            // First pick: an empty cell (value 0) cancels the pick at once, but
                            // the position is still recorded.
                            if (this.selectStep == 1) {
                                this.firstTile = board.getTiles().getCell(this.cursorCol, this.cursorRow);

                                if (this.firstTile == 0) {
                                    this.selectStep = 0;
                                }
                                this.startY = posY;
                                this.selectedY = posY;
                                this.startX = posX;
                                this.selectedX = posX;
                                this.firstRow = row;
                                this.firstCol = col;
                            } else if (this.selectStep == 2) {
                                this.secondTile = board.getTiles().getCell(this.cursorCol, this.cursorRow);
                                this.currentX = posX;
                                this.currentY = posY;
                                this.selectStep = 0;
                                // Picking the same cell again cancels the pair and leaves the
                                // first value in place.
                                if (this.firstRow == row && this.firstCol == col) {
                                    this.secondTile = 15;
                                    break rows;
                                }
                                // A different value makes this cell the new first pick; for
                                // example, picking 3 then 5 keeps 5 as the held cell, and the next
                                // pick is compared against 5.
                                if (this.firstTile != this.secondTile) {
                                    this.firstTile = this.secondTile;
                                    this.secondTile = 15;
                                    this.selectStep = 1;
                                    this.firstRow = row;
                                    this.firstCol = col;
                                    this.startX = this.selectedX = posX;
                                    this.startY = this.selectedY = posY;
                                }
                            }
                            // Equal values clear the second cell right away, add 10 points and
                            // start an effect here; the first cell is cleared later by paint once
                            // the effect arrives.
                            if (this.firstTile != 0 || this.secondTile != 0) {
                                if (this.firstTile == this.secondTile) {
                                    board.setCell(this.cursorCol, this.cursorRow, 0);
                                    System.out.println("inside the collision key pressed==");
                                    this.animState = 1;
                                    this.score += 10;
                                    // The effect takes the first free slot; when all slots are
                                    // full, no effect is created.
                                    for (int i = 0; i < this.maxDrops; i++) {
                                        if (this.effects[i] == null) {
                                            this.effects[i] = new MatchEffect(posX, posY,
                                                    this.screenWidth, this.screenHeight, this.secondTile);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // The cursor stays on the cell just picked when no match occurred.
                                this.cursorRow = row;
                                this.cursorCol = col;
                            }
                            break;
                        }
                        posY += cellHeight;
                        posX = board.getOriginX();
                    }
                }
            }
        } else if (state == stateMenu) {
            // The first key on the intro screen only dismisses it; later keys move the level
            // selector, and the selected level number is one above the selector index.
            int previousIndex = this.levelSelector.getSelectedIndex();
            if (this.showIntro) {
                this.showIntro = false;
            } else {
                this.levelSelector.handleKey(keyCode);
                this.currentLevel = this.levelSelector.currentLevel + 1;
            }
            // Ad focus follows the index that was selected before this key: past 8 it goes to the
            // bottom area, at 0 or below to the top area.
            if (previousIndex > 8) {
                this.adBanner.setFocus(false, true);
            } else if (previousIndex <= 0) {
                this.adBanner.setFocus(true, false);
            } else {
                this.adBanner.setFocus(false, false);
            }
        } else if (state == stateTransition) {
            this.adBanner.keyPressed(keyCode);
        } else if (state == stateGameOver || state == statePaused) {
            // Up and down cycle menuIndex through 1, 2 and 3 with wrap-around; 1 focuses the top
            // ad area, 3 the bottom one, and 2 leaves the focus as it was.
            if (keyCode == -1) {
                if (this.menuIndex <= 1) {
                    this.menuIndex = 3;
                } else {
                    this.menuIndex--;
                }
                if (this.menuIndex == 1) {
                    this.adBanner.setFocus(true, false);
                } else if (this.menuIndex == 2) {

                } else if (this.menuIndex == 3) {
                    this.adBanner.setFocus(false, true);
                } else {
                    this.adBanner.setFocus(false, false);
                }
            } else if (keyCode == -2) {
                if (this.menuIndex >= 3) {
                    this.menuIndex = 1;
                } else {
                    this.menuIndex++;
                }
                if (this.menuIndex == 1) {
                    this.adBanner.setFocus(true, false);
                } else if (this.menuIndex == 2) {

                } else if (this.menuIndex == 3) {
                    this.adBanner.setFocus(false, true);
                } else {
                    this.adBanner.setFocus(false, false);
                }
            }
        }
        // Key code -7 leaves play through the transition ad, leads back to the menu from the
        // paused and win screens, and calls the main canvas from any other state.
        if (keyCode == -7) {
            if (state == stateRunning) {
                state = stateTransition;
                this.nextState = 1;
                // The timer is stopped unless an effect is in motion; paint restarts it in the
                // menu and running states.
                if (this.animState != 1) {
                    System.out.println("call logo");
                    if (this.ticker != null) {
                        this.ticker.cancel();
                        this.ticker = null;
                    }
                }
            } else if (state == statePaused || state == stateWin) {
                state = stateMenu;
                ScrameBall.midlet.callMainCanvas();
                this.score = 0;
                this.currentLevel = 1;
                // The board is rebuilt for the selected level before the counters are cleared; a
                // completed level is also forgotten so that the next start picks its size again.
                startLevel(this.levelData);
                resetGame();
                this.selectStep = 0;
                this.secondTile = 15;
                this.firstTile = 20;
                this.levelComplete = false;
            } else if (state == stateGameOver) {
                state = stateMenu;
                ScrameBall.midlet.callMainCanvas();
                resetGame();
            } else {
                ScrameBall.midlet.callMainCanvas();
            }
        } else if (keyCode == -6) {
            if (state == statePaused) {
                state = stateRunning;
                startTimer();

            }
            if (state == stateGameOver) {
                state = stateRunning;
                startTimer();
            }
        }
        // Every key also reaches the ad banner and triggers a repaint, whatever the state.
        this.adBanner.keyPressed(keyCode);
        repaint();
    }

    protected final void keyReleased(int keyCode) {
    }

    /**
     * Pauses a running level when the canvas is hidden.
     */
    protected final void hideNotify() {
        // Only a running level is paused; the other states are left as they are.
        if (state == stateRunning) {
            state = statePaused;
        }
    }

    /**
     * Handles pointer presses on overlays and board cells.
     * @param x pointer x coordinate
     * @param y pointer y coordinate
     */
    protected final void pointerPressed(int x, int y) {
        // In the menu, a tap in the bottom-right button area acts as key -7 on the BACK-command
        // device only; elsewhere the tap is passed to the intro or the level selector.
        if (state == stateMenu) {
            if (y > this.screenHeight - this.menuButtonImage.getHeight() && y < this.screenHeight
                    && x > this.screenWidth - this.menuButtonImage.getWidth() && x < this.screenWidth) {
                if (ScrameBall.isNokiaAsha501()) {
                    keyPressed(-7);
                    return;
                }
            }
            if (this.showIntro) {
                this.showIntro = false;
            } else {
                this.levelSelector.handlePointer(x, y);
                this.currentLevel = this.levelSelector.currentLevel + 1;
            }
        }
        // Game over: the back button area returns to the menu, and the resume area acts as key -6.
        if (state == stateGameOver) {
            if (y > this.screenHeight - this.menuButtonImage.getHeight() && y < this.screenHeight
                    && x < this.screenWidth - 10 && x > (this.screenWidth - 10) - this.backButtonImage.getWidth()) {
                state = stateMenu;
                ScrameBall.midlet.callMainCanvas();
                resetGame();
            }

            if (y > this.screenHeight - this.resumeImage.getHeight() && y < this.screenHeight && x > 0
                    && x < this.resumeImage.getWidth()) {
                // The state checks below are separate ifs, so after this resume the running block
                // further down also handles this same tap.
                keyPressed(-6);
            }
        }
        if (state == stateTransition) {
            this.adBanner.pointerPressed(x, y);
        }
        // Paused: the resume area acts as key -6; win: the menu button area acts as key -7.
        if (state == statePaused) {
            if (y > this.screenHeight - this.resumeImage.getHeight() && y < this.screenHeight) {
                if (x > 0 && x < this.resumeImage.getWidth()) {
                    keyPressed(-6);
                    return;
                }
            }
        } else if (state == stateWin) {
            if (y > this.screenHeight - this.resumeImage.getHeight() && y < this.screenHeight
                    && x > this.screenWidth - this.menuButtonImage.getWidth() && x < this.screenWidth) {
                keyPressed(-7);
                return;
            }
        }
        // Running: the tap position is tested against each cell with inclusive bounds, and the hit
        // cell goes through the same two-pick logic that keyPressed uses.
        if (state == stateRunning) {
            this.pointerX = x;
            this.pointerY = y;
            if (this.animState == 0) {
                int posX = board.getOriginX();
                int posY = board.getOriginY();
                int cellHeight = board.getCellHeight();
                int cellWidth = board.getCellWidth();
                rows:
                for (int row = 0; row < this.boardRows; row++) {
                    for (int col = 0; col < this.boardCols; col++) {
                        if (this.pointerX < posX || this.pointerX > posX + board.getCellWidth() - 1
                                || this.pointerY < posY || this.pointerY > posY + board.getCellHeight() - 1) {
                            posX += cellWidth;
                            continue;
                        }
                        this.selectStep++;
                        if (this.selectStep == 1) {
                            // A tap on a nonempty cell moves the keyboard cursor there, so both
                            // input methods stay on the same cell.
                            this.firstTile = board.getTiles().getCell(col, row);
                            if (this.firstTile != 0) {
                                this.cursorRow = row;
                                this.cursorCol = col;
                            }
                            if (this.firstTile == 0) {
                                this.selectStep = 0;
                            }
                            this.startY = posY;
                            this.selectedY = posY;
                            this.startX = posX;
                            this.selectedX = posX;
                            this.firstRow = row;
                            this.firstCol = col;
                        } else if (this.selectStep == 2) {
                            this.secondTile = board.getTiles().getCell(col, row);
                            this.currentX = posX;
                            this.currentY = posY;
                            this.selectStep = 0;
                            if (this.firstRow == row && this.firstCol == col) {
                                this.secondTile = 15;
                                break rows;
                            }
                            if (this.firstTile != this.secondTile) {
                                this.firstTile = this.secondTile;
                                this.secondTile = 15;
                                this.selectStep = 1;
                                this.firstRow = row;
                                this.firstCol = col;
                                this.startX = this.selectedX = posX;
                                this.startY = this.selectedY = posY;
                            }
                        }
                        if (this.firstTile != 0 || this.secondTile != 0) {
                            if (this.firstTile == this.secondTile) {
                                board.setCell(col, row, 0);
                                this.animState = 1;
                                this.score += 10;
                                for (int i = 0; i < this.maxDrops; i++) {
                                    if (this.effects[i] == null) {
                                        this.effects[i] = new MatchEffect(posX, posY,
                                                this.screenWidth, this.screenHeight, this.secondTile);
                                        break;
                                    }
                                }
                                break;
                            }
                            this.cursorRow = row;
                            this.cursorCol = col;
                        }
                        break;
                    }
                    posY += cellHeight;
                    posX = board.getOriginX();
                }
            }
            // Taps in the top or bottom ad strips, left of the menu button width, focus that
            // strip; other taps clear the focus.
            if (y > 0 && y < this.adBanner.getTopHeight()) {
                if (x > 0 && x < this.screenWidth - this.menuButtonImage.getWidth()) {
                    this.adBanner.setFocus(true, false);
                }
            } else if (y > this.screenHeight - this.adBanner.getBottomHeight() && y < this.screenHeight) {
                if (x > 0 && x < this.screenWidth - this.menuButtonImage.getWidth()) {
                    this.adBanner.setFocus(false, true);
                }
            } else {
                this.adBanner.setFocus(false, false);
            }
            // The menu-button tap returns before the ad banner sees it.
            if (y > this.screenHeight - this.menuButtonImage.getHeight() && y < this.screenHeight
                    && x > this.screenWidth - this.menuButtonImage.getWidth() && x < this.screenWidth) {
                keyPressed(-7);
                return;
            }
        }
        // Every other tap also reaches the ad banner and triggers a repaint.
        this.adBanner.pointerPressed(x, y);
        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
    }

    /**
     * Supports scrolling of the level menu by dragging.
     */
    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        if (state == stateMenu) {
            // Dragging in the menu scrolls the level list by the vertical position.
            this.levelSelector.handleDrag(y);
        }
    }

    /**
     * Creates at most one timer; a RedrawTask runs every 100 ms until keyPressed cancels it and
     * sets the field to null.
     */
    private void startTimer() {
        if (this.ticker == null) {
            this.ticker = new Timer();
            this.ticker.schedule(new RedrawTask(this), 0, 100);
        }
    }

    /**
     * Advances the level-up delay and the countdown timer.
     */
    public final void tick() {
        // After 20 ticks in level-up, play resumes and levelComplete is cleared, so paint stops
        // treating the board as done.
        if (state == stateLevelUp) {
            this.levelUpTicks++;
            if (this.levelUpTicks == 20) {
                this.levelComplete = false;
                state = stateRunning;
                this.levelUpTicks = 0;
            }
        }
        if (state == stateRunning) {
            this.timeTicks++;
            // Every tenth tick takes one unit off timeLeft, so a full 100 needs 1000 ticks.
            if (this.timeTicks == 10) {
                this.timeLeft--;
                this.timeTicks = 0;
            }
            // Running out of time goes to the game-over screen through the transition ad.
            if (this.timeLeft <= 0) {
                state = stateTransition;
                this.nextState = 3;
            }
        }
    }

    public final void initBoard(int[][] levelData) {
        int posX = board.getOriginX();
        int posY = board.getOriginY();
        int cellHeight = board.getCellHeight();
        int cellWidth = board.getCellWidth();
        for (int row = 0; row < this.boardRows; row++) {
            for (int col = 0; col < this.boardCols; col++) {
                int i = this.spawnLimit;
            }
            posX = board.getOriginX();
        }
    }

    /**
     * Handles transitions between states when the ad overlay closes.
     * @param nextTaskId requested follow-up task id
     */
    public final void handleNextState(int nextTaskId) {
        // When the flag is 1 the follow-up is handed to the splash canvas, and nextState is left
        // unchanged.
        if (ScrameBall.midlet.fulladSkipAction == 1) {
            SplashMenuCanvas.instance.a(nextTaskId);
            return;
        }
        if (this.nextState == 1) {
            state = stateMenu;
            ScrameBall.midlet.callMainCanvas();
            this.score = 0;
            this.currentLevel = 1;
            startLevel(this.levelData);
            resetGame();
            this.selectStep = 0;
            this.secondTile = 15;
            this.firstTile = 20;
            this.levelComplete = false;
        } else if (this.nextState == 2) {
            // The level-up bonus is added once, from the time left on the level just cleared.
            this.score += (300 - this.timeLeft) * 10;
            // Time is reset after the bonus is added; for example, with timeLeft 70 the bonus is
            // (300 - 70) * 10 = 2300.
            this.timeLeft = 100;
            // The size is chosen for the next level; from level 2, currentLevel + 1 is 3, which
            // gives a 6x6 board with 6 colours.
            if (this.currentLevel + 1 == 1) {
                this.boardRows = 4;
                this.boardCols = 4;
                this.colorCount = 4;
            } else if (this.currentLevel + 1 == 2) {
                this.boardRows = 4;
                this.boardCols = 5;
                this.colorCount = 5;
            } else if (this.currentLevel + 1 == 3) {
                this.boardRows = 6;
                this.boardCols = 6;
                this.colorCount = 6;
            } else if (this.currentLevel + 1 == 4) {
                this.boardRows = 6;
                this.boardCols = 7;
                this.colorCount = 7;
            } else if (this.currentLevel + 1 == 5) {
                this.boardRows = 7;
                this.boardCols = 8;
                this.colorCount = 8;
            } else {
                this.boardRows = 12;
                this.boardCols = 12;
                this.colorCount = 12;
            }
            this.unlockedLevel = LevelSelector.loadLevel();
            // This board always uses the full canvas height, with no small-screen adjustment.
            board = new BoardView(getWidth(), getHeight(), this.boardCols, this.boardRows, this.colorCount, this,
                    this.spriteSheet, 10);
            loadNext:
            {
                // Clearing the highest level reached unlocks and saves the next one; for example,
                // with unlockedLevel 3 and currentLevel 3 both become 4, and 4 is saved.
                if (this.unlockedLevel < this.levelCount && this.currentLevel == this.unlockedLevel) {
                    this.unlockedLevel++;
                    this.currentLevel++;
                    LevelSelector.saveLevel(this.unlockedLevel);
                } else {
                    this.currentLevel++;
                    if (this.currentLevel > this.levelCount) {
                        state = stateWin;
                        break loadNext;
                    }
                }
                // The map is loaded with the size chosen above; level 4 reads levelPaths[3].
                this.levelData = this.levelLoader.loadMap(this.levelPaths[this.currentLevel - 1], this.boardCols,
                        this.boardRows);
                this.score += 100;
                // startLevel runs while levelComplete is still true, so it keeps the size set here
                // instead of choosing its own.
                startLevel(this.levelData);
                initBoard(this.levelData);
            }
            state = stateLevelUp;
        } else if (this.nextState == 3) {
            // Game over resets time, so resuming from it starts with a full count.
            state = stateGameOver;
            this.timeLeft = 100;
        } else if (this.nextState == 4) {
            state = stateWin;
        }
        // Cleared so that a later pass through here does nothing until a new follow-up is chosen.
        this.nextState = -1;
        repaint();
    }

    /**
     * Forces a full repaint of the scene.
     */
    public final void refresh() {
        repaint();
    }

    /**
     * Invoked for keypad/system commands.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // BACK only acts once paint has set the flag to 2, and then it behaves like key -7.
        if (command == this.backCommand && ScrameBall.midlet.fulladSkipAction == 2) {
            keyPressed(-7);
        }
    }
}
