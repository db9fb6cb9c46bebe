/*
 * A full-screen menu canvas that draws a splash image, a translucent overlay, the menu items and,
 * for each value of screenState, a credits or how-to-play ScrollTextPanel, version text, a
 * full-screen ad, or an exit prompt. Pointer presses and drags are turned into key codes (-5
 * select, -7 back, -1/-2 up and down) and passed to keyPressed, which changes selectedIndex and
 * screenState, repaints, and forwards the key to adBanner. Choosing a text screen records
 * pendingState and enters the sub-menu state. There paint shows a full-screen ad, and a() later
 * switches to the recorded screen.
 */
package com.dortavex.scrameBall;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameScreen;
import unnamed.ImageScaler;

public final class SplashMenuCanvas extends Canvas implements
        CommandListener, smapps.g {

    private smapps.AdBanner adBanner;
    private ScrameBall game;
    private Image splashImage;
    public static Image overlayImage;
    public static boolean touchDevice;
    private Image[] menuItemImages;
    /**
     * Five menu images by default. The constructor drops one when ScrameBall.isNokiaAsha501()
     * returns true, which also removes the index-4 action in keyPressed.
     */
    private int menuItemCount = 5;
    private Image selectionImage;
    private int menuGap;
    private int menuCenterX;
    private int menuTop;
    private int screenWidth;
    private int screenHeight;
    private int selectedIndex = 0;
    private Font font;
    // state handling
    private int stateMainMenu = 0;
    private int stateCredits = 1;
    private int stateHowToPlay = 2;
    private int stateAbout = 3;
    private int stateSubMenu = 4;
    private int stateExitPrompt = 5;
    private int screenState;
    // help text
    private String[] wrappedLines;
    private Image backImage;
    private Image privacyImageOne;
    private Image privacyImageTwo;
    public static boolean adSkipped = false;
    /**
     * drag processing counter
     */
    private int dragCount = 0;
    /**
     * last pointer Y position
     */
    private int pointerY = 0;
    private int adTopHeight;
    private int adBottomHeight;
    /**
     * persistent instance of the canvas
     */
    public static SplashMenuCanvas instance;
    /**
     * scrolling text panel instance
     */
    private ScrollTextPanel textPanel;
    /**
     * The screen a() moves to after the sub-menu state. It is -1 once used, so a second a() call
     * leaves screenState alone.
     */
    private int pendingState;
    private Command backCommand;
    private Image yesImage;
    private Image noImage;
    private Image exitBackground;

    /**
     * Creates the game menu canvas and preloads images.
     */
    public SplashMenuCanvas(ScrameBall game) {
        this.setFullScreenMode(true);
        instance = this;

        this.screenWidth = getWidth();
        this.screenHeight = getHeight();

        // This path replaces the on-screen back image with a BACK soft command, which
        // commandAction maps to key -7.
        if (ScrameBall.isNokiaAsha501()) {
            menuItemCount--;
            backCommand = new Command("BACK",
                    Command.BACK,
                    1);
            this.addCommand(backCommand);
            this.setCommandListener(this);
        }
        // Percent of screen height per item: with 5 items each is 10%, with 4 items each is 12%
        // (integer division of 100 by 8).
        int itemH = 100 / (menuItemCount * 2);
        this.game = game;
        adBanner = smapps.AdBanner.create(this.game,
                this.screenWidth,
                this.screenHeight, this, this,
                ScrameBall.adsFlag);
        textPanel = new ScrollTextPanel();
        font = Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        try {
            exitBackground = createOverlayImage();
            yesImage = Image.createImage("/res/game/yes.png");
            noImage = Image.createImage("/res/game/no.png");
            splashImage = Image.createImage("/res/splash/Splash.png");
            splashImage = ImageScaler.scale(splashImage,
                    this.screenWidth, this.screenHeight);

            // exitBackground and overlayImage are built separately from the same generator, so
            // each is its own full-screen pixel buffer.
            overlayImage = createOverlayImage();
            backImage = Image.createImage("/res/menu/back.png");
            backImage = ImageScaler.scale(backImage, this.screenWidth * 20 / 100, this.screenHeight * 12 / 100);
            privacyImageOne = Image.createImage("/res/menu/privacyPolicy1.png");
            privacyImageOne = ImageScaler.scale(privacyImageOne, this.screenWidth * 65 / 100, this.screenHeight * 8 / 100);
            privacyImageTwo = Image.createImage("/res/menu/privacyPolicy.png");
            privacyImageTwo = ImageScaler.scale(privacyImageTwo, this.screenWidth * 65 / 100, this.screenHeight * 8 / 100);
            menuItemImages = new Image[menuItemCount];
            for (int i = 0; i < menuItemCount; i++) {
                menuItemImages[i] = Image.createImage("/res/menu/"
                        + (i + 1) + ".png");
                menuItemImages[i] = ImageScaler.scale(menuItemImages[i],
                        (this.screenWidth * 80 / 100),
                        (this.screenHeight * itemH / 100));
            }
            selectionImage = Image.createImage("/res/menu/selection.png");
            adTopHeight = adBanner.getTopHeight();
            adBottomHeight = adBanner.getBottomHeight();
            // The text panel height is the screen less the two heights reported by adBanner, with
            // a further 10 px taken off.
            int contentHeight = this.screenHeight - (adTopHeight + adBottomHeight);
            textPanel.setViewSize(ImageScaler.scaleValue(this.screenWidth, 96),
                    contentHeight - 10);
            textPanel.setOrigin(ImageScaler.scaleValue(screenWidth, 2), this.screenHeight / 2);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // wrap credits text (width minus padding)
        wrappedLines = ImageScaler.wrapText(
                GameDescriptions.developerCredit,
                font, this.screenWidth - 20);

        wrappedLines = ImageScaler.wrapText(
                GameDescriptions.howToPlay,
                font, this.screenWidth - 20);

        // Centres the whole item stack. menuTop ends as the first item's vertical centre, because
        // items are drawn with VCENTER. For a 320 px screen with 5 items 32 px high and a 6 px
        // gap, the stack is 184 px, top = 68, first centre = 84.
        menuGap = this.screenHeight * 2 / 100;
        menuTop = (this.screenHeight - (menuItemImages[0].getHeight() * menuItemCount + ((menuItemCount - 1) * menuGap))) / 2;
        menuTop = menuTop + menuItemImages[0].getHeight() / 2;
        menuCenterX = this.screenWidth / 2;
    }

    protected final void paint(Graphics g) {

        // paint sets this to 1. commandAction acts only on 1, and a() routes to GameScreen only on
        // 2.
        ScrameBall.midlet.fulladSkipAction = 1;
        adBanner.setAutoRotate(true);
        g.drawImage(splashImage, this.screenWidth / 2, this.screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        if (this.overlayImage != null) {
            g.drawImage(this.overlayImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        int y = menuTop;
        // Each following item's centre moves down by one gap plus one item height. pointerPressed
        // repeats this walk to find the same rectangles.
        if (screenState == stateMainMenu) {
            g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);


            for (int i = 0; i < menuItemCount; i++) {
                g.drawImage(menuItemImages[i], menuCenterX, y,
                        Graphics.HCENTER | Graphics.VCENTER);
                if (selectedIndex == i) {
                    // The two selection markers sit 5 px outside the left and right edges of the
                    // selected item, centred on its row.
                    g.drawImage(selectionImage,
                            menuCenterX - ((menuItemImages[i].getWidth() / 2) + 5) - selectionImage.getWidth() / 2, y,
                            Graphics.HCENTER | Graphics.VCENTER
                    );
                    g.drawImage(selectionImage, menuCenterX + menuItemImages[i].getWidth() / 2 + selectionImage.getWidth() / 2 + 5, y,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                y = y + menuGap + menuItemImages[i].getHeight();
            }
            adBanner.setFullScreen(false);
            adBanner.paint(g, 0, 0);
        } else if (screenState == stateCredits) {
            textPanel.drawPanel(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            adBanner.setFullScreen(false);
            adBanner.paint(g, 0, 0);
        } else if (this.screenState == stateHowToPlay) {
            g.setColor(0xffffff);
            textPanel.drawPanel(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            adBanner.setFullScreen(false);
            adBanner.paint(g, 0, 0);
        } else if (screenState == stateAbout) {
            // text color
            g.setColor(0xffffff);
            int textY = screenHeight / 2 - (font.getHeight() << 1);
            g.drawString(ImageScaler.appVersion, screenWidth / 2,
                    textY, Graphics.HCENTER | Graphics.TOP);
            g.drawString(ImageScaler.vendor, screenWidth / 2,
                    textY + font.getHeight() + 5,
                    Graphics.HCENTER | Graphics.TOP);
            adBanner.setFullScreen(false);
            adBanner.paint(g, 0, 0);
        } else if (screenState == stateSubMenu) {
            // The sub-menu state only shows the full-screen ad. If paintFullScreen returns false,
            // a() is called straight away with the skip code, which moves to pendingState.
            adBanner.setFullScreen(true);
            boolean adShown = adBanner.paintFullScreen(g);
            if (!adShown) {
                a(smapps.AdBanner.skipAction);
            }
        }

        // Uses a separate if, not the else-if chain, so the prompt is drawn on its own background
        // after the branches above.
        if (screenState == stateExitPrompt) {
            g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (exitBackground != null) {
                g.drawImage(exitBackground, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawString("Do you want to exit?", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            // Yes and No sit at the bottom corners, just above the height adBanner.getBottomHeight() returns.
            // pointerPressed tests the same rectangles.
            g.drawImage(yesImage, 0, getHeight() - adBanner.getBottomHeight(), Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(noImage, getWidth(), getHeight() - adBanner.getBottomHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            adBanner.paint(g, 0, 0);
            adBanner.setFullScreen(false);
        }
        // The back image is shown in the text screens, the about screen and the exit prompt. It is
        // not shown when the device uses the BACK command instead.
        if (screenState != stateMainMenu
                && screenState != stateSubMenu && !ScrameBall.isNokiaAsha501()) {
            g.drawImage(backImage, (screenWidth - backImage.getWidth()),
                    (screenHeight - backImage.getHeight()),
                    0);
        }
    }

    protected final void pointerPressed(int x, int y) {
        pointerY = y;
        dragCount = 0;
        int oldScreenState = screenState;

        // Tests each item's rectangle around the running centre. A hit selects the item and goes
        // through keyPressed(-5), so a tap behaves like the select key.
        if (screenState == stateMainMenu) {
            int itemY = menuTop;
            for (int i = 0; i < menuItemCount; i++) {
                // The bounds are centred on itemY, which tracks each item's centre. The right edge
                // uses item 0's width, since all items are scaled to the same width.
                if (x > menuCenterX - menuItemImages[i].getWidth() / 2
                        && x < menuCenterX + menuItemImages[0].getWidth() / 2
                        && y > itemY - menuItemImages[i].getHeight() / 2
                        && y < itemY + menuItemImages[i].getHeight() / 2) {
                    selectedIndex = i;
                    keyPressed(-5);
                    adBanner.setFocus(false, false);
                }
                itemY = itemY + menuGap + menuItemImages[i].getHeight();
            }
        }

        // Yes stops the midlet and No returns to the main menu. Each rectangle is the image's
        // size, with its bottom edge at the ad's bottom height above the screen bottom.
        if (screenState == stateExitPrompt) {

            if (x < yesImage.getWidth()) {

                if (y > getHeight() - adBanner.getBottomHeight() - yesImage.getHeight() && y < getHeight() - adBanner.getBottomHeight()) {
                    ScrameBall.midlet.midpStop();
                }
            } else if (x > getWidth() - noImage.getWidth()) {
                if (y > getHeight() - adBanner.getBottomHeight() - noImage.getHeight() && y < getHeight() - adBanner.getBottomHeight()) {
                    screenState = stateMainMenu;
                }

            }

        }
        // This test runs in every state, including the main menu where the button is not drawn.
        // The early return skips the repaint and the adBanner forwarding, since keyPressed already
        // repaints.
        if (y > (screenHeight - backImage.getHeight()) && y < screenHeight) {
            if (x > screenWidth - backImage.getWidth() && x < screenWidth) {
                keyPressed(-7);
                return;
            }

        }
        repaint();
        adBanner.pointerPressed(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        dragCount++;
        // Acts only on every fourth drag event. The direction is measured against the press
        // position, because pointerY is not updated while dragging. Moving up sends -1, which
        // scrolls the text panel up.
        if (dragCount % 4 == 0) {
            if (pointerY > y) {
                keyPressed(-1);
            } else {
                keyPressed(-2);
            }
        }
    }

    protected final void keyPressed(int key) {
        if (screenState == stateMainMenu) {
            // In the main menu selectedIndex runs from -1 to menuItemCount + 1. Indices outside
            // 0..menuItemCount-1 give focus to adBanner: -1 and menuItemCount + 1 pass (true,
            // false), and menuItemCount passes (false, true).
            if (key == -1) {
                if (this.selectedIndex <= -1) {
                    this.selectedIndex = menuItemCount;
                } else {
                    this.selectedIndex--;
                }

                if (selectedIndex == -1) {
                    adBanner.setFocus(true, false);
                } else if (selectedIndex == menuItemCount) {
                    adBanner.setFocus(false, true);
                } else {
                    adBanner.setFocus(false, false);
                }

            } else if (key == -2) {

                // Moving down past menuItemCount + 1 wraps to 0. Moving up from -1 wraps to
                // menuItemCount, so the two directions cover slightly different ranges.
                if (selectedIndex >= menuItemCount + 1) {
                    selectedIndex = 0;
                } else {
                    selectedIndex++;
                }

                if (selectedIndex == menuItemCount) {
                    adBanner.setFocus(false, true);
                } else if (selectedIndex == menuItemCount + 1) {
                    adBanner.setFocus(true, false);
                } else {
                    adBanner.setFocus(false, false);
                }
            } else if (key == -5) {
                // Index 0 starts the game. Indices 1 to 3 queue a screen behind the full-screen
                // ad. Index 4 exits only while menuItemCount is still 5.
                if (selectedIndex == 0) {
                    game.callGameCanvas();
                } else if (selectedIndex == 1) {
                    // The credits and how-to-play screens pass through the sub-menu state first, and
                    // pendingState remembers the target until a() is called. The text is set
                    // before the origin so its height can centre it vertically.
                    pendingState = stateCredits;
                    screenState = stateSubMenu;
                    textPanel.setText(GameDescriptions.developerCredit);
                    textPanel.setOrigin(ImageScaler.scaleValue(screenWidth, 2), screenHeight / 2 - ((textPanel.getTextHeight() / 2)));
                } else if (selectedIndex == 2) {
                    pendingState = stateHowToPlay;
                    screenState = stateSubMenu;
                    textPanel.setText(GameDescriptions.howToPlay);
                    textPanel.setOrigin(ImageScaler.scaleValue(screenWidth, 2), screenHeight / 2 - ((textPanel.getTextHeight() / 2)));
                } else if (selectedIndex == 3) {
                    pendingState = stateAbout;
                    screenState = stateSubMenu;
                } else if (selectedIndex == 4 && selectedIndex < menuItemCount) {
                    game.midpStop();
                }
            }

        } else if (screenState == stateCredits || screenState == stateHowToPlay) {
            // In the text screens up and down scroll the panel by 25 px. They also set
            // selectedIndex to 1 or 2 so that adBanner gets focus in that direction.
            if (key == -1) {
                textPanel.scrollUp();
                selectedIndex = 1;
                if (selectedIndex == 1) {
                    adBanner.setFocus(true, false);
                } else {
                    adBanner.setFocus(false, false);
                }
            } else if (key == -2) {
                textPanel.scrollDown();
                selectedIndex = 2;
                if (selectedIndex == 2) {
                    adBanner.setFocus(false, true);
                } else {
                    adBanner.setFocus(false, false);
                }
            } else if (key == -5) {
                if (selectedIndex != 1 && selectedIndex != 2) {
                } else if (selectedIndex == 2) {
                }
            }
        } else if (screenState == stateAbout) {
            // The about screen cycles selectedIndex through 1 to 3. The values 1 and 3 give focus
            // to adBanner.
            if (key == -1) {
                if (selectedIndex <= 1) {
                    selectedIndex = 3;
                } else {
                    selectedIndex--;
                }

                if (selectedIndex == 1) {
                    adBanner.setFocus(true, false);
                } else if (selectedIndex == 3) {
                    adBanner.setFocus(false, true);
                } else {
                    adBanner.setFocus(false, false);
                }
            } else if (key == -2) {
                if (selectedIndex >= 3) {
                    selectedIndex = 1;
                } else {
                    selectedIndex++;
                }
                if (selectedIndex == 1) {
                    adBanner.setFocus(true, false);
                } else if (selectedIndex == 3) {
                    adBanner.setFocus(false, true);
                } else {
                    adBanner.setFocus(false, false);
                }
            } else if (key == -5) {
                if (selectedIndex != 1 && selectedIndex != 2) {
                } else if (selectedIndex == 2) {
                }
            }
        }

        // Back is handled after the state branches, in every state. From any content screen it
        // returns to the main menu, from the main menu it opens the exit prompt, and from the
        // prompt it stops the midlet.
        if (key == -7) {
            if (screenState != stateMainMenu && screenState != stateExitPrompt) {
                screenState = stateMainMenu;
                game.callMainCanvas();
            } else if (screenState == stateExitPrompt) {
                game.midpStop();
            } else {
                screenState = stateExitPrompt;
            }
        }

        repaint();
        adBanner.keyPressed(key);
    }

    /**
     * Fills a screen-sized ARGB buffer with one colour whose alpha byte is 0x55, so the image is
     * partly transparent. A 240×320 screen needs 76,800 ints.
     */
    private Image createOverlayImage() {
        int width = screenWidth;
        int height = screenHeight;
        int[] pixels = new int[width * height];
        int i = pixels.length;
        while (i-- != 0) {
            pixels[i] = 0x550000FF;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Callback from adBanner's interface, and also called from paint when no full-screen ad is
     * shown. When fulladSkipAction is 2 the call belongs to GameScreen and the menu state is not
     * changed.
     */
    public final void a(int reason) {

        if (ScrameBall.midlet.fulladSkipAction == 2) {
            GameScreen.instance.handleNextState(reason);
            return;
        }
        if (pendingState == stateCredits) {
            screenState = stateCredits;
        } else if (pendingState == stateHowToPlay) {
            screenState = stateHowToPlay;
        } else if (pendingState == stateAbout) {
            screenState = stateAbout;
        }
        // Clearing pendingState makes the switch happen only once per menu choice.
        pendingState = -1;
        repaint();
    }

    public final void b() {
        repaint();
    }

    /**
     * Back works only while fulladSkipAction is 1, the value paint sets while this canvas is
     * painting.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand && ScrameBall.midlet.fulladSkipAction == 1) {
            keyPressed(-7);
        }
    }
}
