package com.dortavex.scrameBall;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageScaler;

/**
 * Draws strings from per-character images with a fixed 10 px advance. Character k in glyphChars
 * uses image k in glyphPaths, so both lists must keep the same order and length.
 */
public final class BitmapFontRenderer {
    // draw position

    private int drawX;
    private int drawY;
    // ordered list of supported glyph characters
    private String glyphChars = "0123456789score:lvtim";
    // corresponding image paths for each glyph
    private String[] glyphPaths = {
        "/res/game/font/0.png",
        "/res/game/font/1.png",
        "/res/game/font/2.png",
        "/res/game/font/3.png",
        "/res/game/font/4.png",
        "/res/game/font/5.png",
        "/res/game/font/6.png",
        "/res/game/font/7.png",
        "/res/game/font/8.png",
        "/res/game/font/9.png",
        "/res/game/font/s.png",
        "/res/game/font/c.png",
        "/res/game/font/o.png",
        "/res/game/font/r.png",
        "/res/game/font/e.png",
        "/res/game/font/colon.png",
        "/res/game/font/l.png",
        "/res/game/font/v.png",
        "/res/game/font/t.png",
        "/res/game/font/i.png",
        "/res/game/font/m.png"
    };
    // loaded images for each glyph
    private static Image[] glyphImages;

    // constructor loads and scales glyph images
    public BitmapFontRenderer(int screenWidth) {
        // allocate array for glyph images
        glyphImages = new Image[glyphPaths.length];

        // The image array is static, so every new renderer reloads and replaces the images all
        // instances share. Glyphs are 5% by 6% of the screen width, e.g. 12 x 14 at 240 wide.
        // Loading stops at the first failure, leaving that entry and all later ones null.
        try {
            for (int i = 0; i < glyphPaths.length; i++) {
                // load each glyph image from path
                glyphImages[i] = Image.createImage(glyphPaths[i]);

                // scale glyph image based on screen width
                glyphImages[i] = ImageScaler.scale(
                        glyphImages[i],
                        (screenWidth * 5 / 100), // width  = 5% of screen width
                        (screenWidth * 6 / 100) // height = 6% of screen width
                );
            }
        } catch (Exception e) {
            // catch any loading errors
        }
    }

    // draw a string at given position and alignment
    public final void drawText(Graphics g, String text, int x, int y, int alignX, int alignY) {
        // alignX 3, 4 and 5 place the left edge at x, at len * 10 left of x, or at half that
        // distance. For example, "score:12" centred at 120 starts at 80. Any other value keeps
        // drawX from the previous call.
        int charWidth = 10; // width of one character in pixels
        int len = text.length();

        // This is fixed at 1, so drawY always equals y and alignY has no effect.
        int text_align_middle = 1;

        // vertical alignment
        if (text_align_middle == 1) {
            this.drawY = y; // top aligned
        } else if (text_align_middle == 2) {
            this.drawY = y + 13;
        } else if (text_align_middle == 6) {
            this.drawY = y + 6;
        }

        // horizontal alignment
        if (alignX == 3) {
            this.drawX = x; // left aligned
        } else if (alignX == 4) {
            this.drawX = x - (len * charWidth); // right aligned
        } else if (alignX == 5) {
            this.drawX = x - (len * charWidth) / 2; // centered horizontally
        }

        // loop through each character in the text
        for (int t = 0; t < text.length(); t++) {
            char currentChar = text.charAt(t);

            // map character to the correct glyph index; unmatched characters use the last glyph
            int index = glyphChars.length() - 1;
            // The last glyph is left out of the search, so 'm' reaches its image through the same
            // fallback as unknown characters.
            for (int k = 0; k < glyphChars.length() - 1; k++) {
                if (glyphChars.charAt(k) == currentChar) {
                    index = k; // matched glyph index
                    break;
                }
            }

            // draw glyph image at calculated position (left aligned)
            g.drawImage(glyphImages[index],
                    drawX + (t * charWidth),
                    drawY,
                    0);
        }
    }
}
