/*
 * Full-screen splash that repaints once a second from a timer and uses its paint count as a clock.
 * The first two paints show a centred image on black, and later paints show the scaled splash
 * image. Once mainMode is on and more than five paints have passed, it adds a prompt bar at the
 * bottom. From then on, a key or tap in main mode stops the timer and asks the MIDlet for the main
 * canvas. ScrameBall may switch mainMode on after construction.
 */
package com.dortavex.scrameBall;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

    private Image splashImage;
    private Image mainImage;
    private Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    private Image nameImage;
    private Image titleImage;
    private ScrameBall midlet;
    private int screenWidth;
    private int screenHeight;
    /**
     * Incremented on every paint; with the one-second timer it roughly counts the seconds since
     * the canvas appeared.
     */
    private int frameCount = 0;
    private Timer timer;
    public boolean mainMode = false;
    /**
     * Number of paints to wait before input is accepted and the prompt is drawn; 5 is about five
     * seconds at the timer's rate.
     */
    private int delayFrames = 5;

    public SplashCanvas(ScrameBall midlet, boolean mainMode) {
        this.setFullScreenMode(true);
        this.mainMode = mainMode;
        this.midlet = midlet;
        // set Width and height for full screen mode
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();

        // load image
        try {
            titleImage = Image.createImage("/res/splash/tt.png");
            splashImage = Image.createImage("/res/splash/Splash.png");
            mainImage = Image.createImage("/res/splash/main.png");
            nameImage = Image.createImage("/res/splash/name.png");
            System.out.println("scale image");
            // scale images
            splashImage = unnamed.ImageScaler.scale(splashImage, screenWidth, screenHeight);
            // The name image is scaled to the screen width minus 20 by a quarter of the height;
            // the title and main images keep their loaded size.
            nameImage = unnamed.ImageScaler.scale(nameImage, screenWidth - 20, screenHeight / 4);
        } catch (Exception e) { // If any error
        }
        if (this.timer == null) {
            timer = new Timer();
            // The first repaint comes at once, then one every 1000 ms until stopTimer cancels the
            // timer.
            timer.schedule(new RepaintTask(this), 0, 1000L);
        }
    }

    // stop timer used for close logo
    private void stopTimer() {
        System.out.println("call logo");
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes a second call do nothing.
            timer = null;
        }
    }

    public final void paint(Graphics g) {
        g.setFont(font);
        frameCount++;
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (splashImage != null && frameCount > 2) {
            g.drawImage(splashImage, screenWidth / 2, 0, Graphics.TOP
                    | Graphics.HCENTER);
        }
        // On paints 1 and 2, a black fill covers the white one and mainImage is drawn at the
        // centre.
        if (frameCount <= 2) {
            if (mainImage != null) {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(mainImage, screenWidth / 2, screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (mainMode && frameCount > delayFrames) {
            // Screens wider than 128 pixels get a bar of font height plus 20 with titleImage at
            // its top. Narrower screens get a bar of font height plus 5 with a text prompt; with a
            // 14-pixel font that bar starts 19 pixels above the bottom.
            if (screenWidth > 128) {
                g.setColor(0);
                g.fillRect(0, screenHeight - (font.getHeight() + 20),
                        screenWidth, font.getHeight() + 20);
                g.setColor(0xffffff);
                g.drawImage(titleImage, screenWidth / 2, screenHeight
                        - (font.getHeight() + 20), Graphics.TOP
                        | Graphics.HCENTER);
            } else {
                g.setColor(0);
                g.fillRect(0, screenHeight - (font.getHeight() + 5),
                        screenWidth, font.getHeight() + 5);
                g.setColor(0xffffff);
                g.drawString("Press Any Key", screenWidth / 2, screenHeight
                        - (font.getHeight() + 8), Graphics.TOP
                        | Graphics.HCENTER);
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (frameCount > delayFrames) {
            // Any tap after the delay marks the device as touch-capable for the menu canvas, even
            // while mainMode is still off.
            SplashMenuCanvas.touchDevice = true;
            if (mainMode) {
                stopTimer();
                midlet.callMainCanvas();
            }
        }
        
    }

    protected final void keyPressed(int key) {
        if (frameCount > delayFrames) {
            if (mainMode) {
                stopTimer();
                midlet.callMainCanvas();
            }
        }
    }

    // With this method we called the repaint method
    public final void requestRepaint() {
        // Called from the timer thread; repaint only queues a paint, which the UI thread carries
        // out.
        this.repaint();
    }
}
