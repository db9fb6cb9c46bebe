/*
 * Draws and drives a two-column level-selection grid, tracking which level is highlighted and how
 * many are unlocked. The unlocked count is stored as text through RecordStoreUtil under one key
 * and is read again on every draw. Keys, taps and vertical drags all funnel into handleKey, which
 * moves the selection and scrolls the grid by shifting rowY. On select, handleKey picks a board
 * size for the level, loads its map file and hands the map to the game screen. drawLevels must run
 * before navigation so that selectedY holds the selected cell's on-screen row.
 */
package com.dortavex.scrameBall;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelector {

    private int screenHeight, screenWidth;
    private Image backgroundImage;
    private Image unlockedIcon;
    private Image lockedIcon;
    private Image selectionIcon;
    private Font levelFont;
    private int selectedIndex = 0;
    /**
     * Count of unlocked levels, 1 when nothing is stored; indices below it draw as unlocked, and
     * only those can be chosen.
     */
    private int levelCount = 1;
    private int totalLevels;
    private int cellSize;
    /**
     * Top y of the first grid row; handleKey shifts it by one row pitch (1.5 cells) to scroll the
     * grid.
     */
    private int rowY;
    /**
     * Screen y of the selected cell as of the last drawLevels; handleKey compares it with the top
     * and bottom edges to decide whether to scroll.
     */
    private int selectedY;
    private static String levelKey = "levelun";
    private int topMargin;
    /**
     * Last y seen by handleDrag; 0 means no drag sample has been recorded since the last press.
     */
    private int lastPointerY = 0;
    /**
     * Indexed by currentLevel when a level is chosen, so the usable indices run from 0 to 14.
     */
    private String levelFiles[] = {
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
        "/res/level/level_11.txt",
        "/res/level/level_12.txt",
        "/res/level/level_13.txt",
        "/res/level/level_14.txt",
        "/res/level/level_15.txt"
    };
    public int currentLevel = 0;
  
   private int[][] levelMap;
   private LevelLoader levelLoader ;
   private int rows , cols;

    /**
     * Sizes everything from the screen: each icon and cellSize are 20% of the width, topMargin is
     * 15% of the height, and the first row sits a further 10% of the width lower. For a 240x240
     * screen that gives 48-pixel cells and rowY = 36 + 24 = 60. The rows and cols arguments are
     * replaced when a level is selected.
     */
    public LevelSelector(int screenWidth, int screenHeight, int rows, int cols, int totalLevels) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.cols = cols;
        this.rows = rows;
        this.totalLevels = totalLevels;
        topMargin = this.screenHeight * 15 / 100;
        levelCount = loadLevel();
        levelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        try {
            backgroundImage = Image.createImage("/res/game/background.png");
             backgroundImage = unnamed.ImageScaler.scale(backgroundImage, this.screenWidth, this.screenHeight);
            unlockedIcon = Image.createImage("/res/levelSelection/UnlockLevel.png");
            unlockedIcon = unnamed.ImageScaler.scale(unlockedIcon, this.screenWidth*20/100, this.screenWidth*20/100);
            lockedIcon = Image.createImage("/res/levelSelection/LockedLevel.png");
            lockedIcon = unnamed.ImageScaler.scale(lockedIcon, this.screenWidth*20/100, this.screenWidth*20/100);
            selectionIcon = Image.createImage("/res/levelSelection/levelselection.png");
            selectionIcon = unnamed.ImageScaler.scale(selectionIcon, this.screenWidth*20/100, this.screenWidth*20/100);
        } catch (IOException e) {
            // A failed load is only printed; construction carries on with that image unset.
            e.printStackTrace();
        }
        
        this.cellSize = this.screenWidth * 20/100;
        rowY = this.topMargin + this.screenWidth * 10/100;
        levelLoader = new LevelLoader();
    }

    public static void saveLevel(int levelno) {

        RecordStoreUtil.saveValue(levelKey, levelno + "");
    }

    /**
     * Parses the stored text as a decimal number; an empty result, meaning nothing has been saved
     * yet, gives 1 so that the first level is open.
     */
    public static int loadLevel() {
        int levelno;
        String value = RecordStoreUtil.readValue(levelKey);
        if (value.length() > 0) {
            levelno = Integer.parseInt(value);
        } else {
            levelno = 1;
        }
        return levelno;
    }

    /**
     * Lays the levels out in two columns, at x = cellSize and x = 3 * cellSize, and starts a new
     * row after each odd index with a pitch of 1.5 cells. With 48-pixel cells, index 2 (level 3)
     * lands at x 48 and y rowY + 72.
     */
    public final void drawLevels(Graphics graphics) {
        // Read again here so that a level unlocked during play appears without rebuilding the
        // selector.
        levelCount = loadLevel();
        graphics.drawImage(backgroundImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
        int y = rowY, x = cellSize;
        for (int i = 0; i < totalLevels; i++) {
            int level = i + 1;
            if (i < levelCount) {
                graphics.drawImage(unlockedIcon, x, y, Graphics.LEFT | Graphics.TOP);
                graphics.setColor(0xffffff);
                graphics.drawString("" + level, x + unlockedIcon.getWidth() / 2, y + unlockedIcon.getHeight() / 2 - levelFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(lockedIcon, x, y, Graphics.LEFT | Graphics.TOP);
                graphics.setColor(0x3399);
                // The locked label is centred using the unlocked icon's size, which matches
                // because both icons are scaled to the same square.
                graphics.drawString("" + level, x + unlockedIcon.getWidth() / 2, y + unlockedIcon.getHeight() / 2 - levelFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

            }
            if (selectedIndex == i) {
                graphics.drawImage(selectionIcon, x, y, Graphics.LEFT | Graphics.TOP);
                // Remembered for handleKey's scroll checks on the next key press.
                selectedY = y;
            }
            x = x + (cellSize<<1);
            if ((i % 2) != 0) {
                x = cellSize;
                y = y + cellSize + cellSize/2;
            }
        }

    }

    // raw key codes: -3/-4 move by one level, -1/-2 move by one row, -5 selects
    public final void handleKey(int keyCode) {

        // Left steps back one level and scrolls the grid down a row when the selected cell was
        // within one row pitch of the top. From index 0 it wraps to the last level and sets rowY
        // from the level count; with a 72-pixel pitch and 15 levels, that is screenHeight - 540.
        if (keyCode == -3) {
            if (selectedIndex > 0) {
                selectedIndex--;
                if (selectedY <= unlockedIcon.getHeight() + cellSize/2) {
                    rowY = rowY + cellSize + cellSize/2;
                }
            } else {
                selectedIndex = totalLevels - 1;
                rowY = screenHeight-  (unlockedIcon.getHeight()+cellSize/2) * totalLevels / 2;
                
            }
        } else if (keyCode == -4) {
            // Right advances one level and scrolls up a row when the selected cell was within two
            // row pitches of the bottom. From the last level it wraps to 0 and restores the
            // constructor's starting rowY.
            if (selectedIndex < totalLevels - 1) {
                selectedIndex++;
                if (selectedY >= screenHeight - ((unlockedIcon.getHeight()+cellSize/2)<<1)) {
                    rowY = rowY - cellSize - cellSize/2;
                }
            } else {
                selectedIndex = 0;
                rowY = topMargin + screenWidth*10/100;
            }
        } else if (keyCode == -1) {
            // Up moves back two indices, which is one row in the two-column grid; from index 0 or
            // 1 it wraps to totalLevels - 2.
            if (selectedIndex > 1) {
                selectedIndex = selectedIndex - 2;
                if (selectedY <= unlockedIcon.getHeight() + cellSize/2) {
                    rowY = rowY + cellSize + cellSize/2;
                }
            } else {
                selectedIndex = totalLevels-2;
                rowY = screenHeight -  (unlockedIcon.getHeight()+cellSize/2) * totalLevels / 2 ;
               
            }
        } else if (keyCode == -2) {
            // Down moves forward two indices; from either of the last two indices it wraps to 0.
            if (selectedIndex < totalLevels - 2) {
                selectedIndex = selectedIndex + 2;
                if (selectedY >= screenHeight - ((unlockedIcon.getHeight()+cellSize/2)<<1)) {
                    rowY = rowY - cellSize -cellSize/2;
                }
            } else {
                selectedIndex = 0;
                rowY = topMargin + screenWidth*10/100;
            }
        } else if (keyCode == -5) {
            
            // The loop matches only when selectedIndex is below levelCount, so selecting a locked
            // level does nothing.
            for (int i = 0; i < levelCount; i++) {
                if (selectedIndex == i) {
                    unnamed.GameScreen.state = 1;
                    currentLevel=selectedIndex;
                    // Board size grows with the level, given as cols x rows: 4x4, 5x4, 6x6, 7x6
                    // and 8x7 for levels 1 to 5, and 12x12 for every later level.
                    if(currentLevel+1 == 1) {
                        cols=4;
                        rows=4;
                    } else if(currentLevel+1 == 2) {
                        cols=5;
                        rows=4;
                    } else if(currentLevel+1 == 3) {
                        cols=6;
                        rows=6;
                    } else if(currentLevel+1 == 4) {
                        cols=7;
                        rows=6;
                    } else if(currentLevel+1 == 5) {
                        cols = 8;
                        rows = 7;
                    }else {
                        cols =12;
                        rows = 12;
                    }
                    // The map is loaded with the chosen size and is passed to startLevel and then
                    // to initBoard, in that order.
                    levelMap=levelLoader.loadMap(levelFiles[currentLevel],cols,rows);
                    unnamed.GameScreen.instance.startLevel(levelMap);
                    unnamed.GameScreen.instance.initBoard(levelMap);
                }
            }

        }

    }

    /**
     * Hit-tests only the first levelCount cells, walking the same layout as drawLevels, so a tap
     * on a locked level does nothing. A hit selects that level and reuses handleKey(-5) to start
     * it, which sets the board size again.
     */
    public final void handlePointer(int xpos, int ypos) {
        // A press starts a new drag, whose first sample then only records its position.
        lastPointerY = 0;
        int y = rowY;
        int x = cellSize;
        for (int i = 0; i < levelCount; i++) {
            if (ypos > y && ypos < y + unlockedIcon.getHeight() && xpos > x && xpos < x + unlockedIcon.getWidth()) {
                selectedIndex = i;
                currentLevel=selectedIndex;
                if(currentLevel+1 == 1) {
                    cols=4;
                    rows=4;
                } else if(currentLevel+1 == 2) {
                    cols=5;
                    rows=4;
                } else if(currentLevel+1 == 3) {
                    cols=6;
                    rows=6;
                } else if(currentLevel+1 == 4) {
                    cols=7;
                    rows=6;
                } else if(currentLevel+1 == 5) {
                    cols = 8;
                    rows = 7;
                }else {
                    cols =12;
                    rows = 12;
                }
                handleKey(-5);
            }
            x = x + (cellSize<<1);
            if ((i % 2) != 0) {
                x = cellSize;
                y = y + cellSize + cellSize/2;
            }
        }
    }

    /**
     * Treats a move of more than 10 pixels from the previous sample as one row step: a larger y
     * calls handleKey(-2) and a smaller one calls handleKey(-1). Samples of 100, 115 and 120 after
     * a press give no step, then one step, then none, because each sample replaces lastPointerY.
     */
    public final void handleDrag(int yPos) {
        if (yPos > lastPointerY + 10 && lastPointerY != 0) {
            handleKey(-2);
        } else if (yPos < lastPointerY - 10 && lastPointerY != 0) {
            handleKey(-1);
        }
        lastPointerY = yPos;
    }

    public final void setTotalLevels(int totalLevels) {
        this.totalLevels = totalLevels;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
