/*
 * Wraps a string into lines that fit a text column, draws the lines in view under a clip, and
 * draws a scroll thumb to their right. Call setViewSize before setText, because wrapping reads
 * textWidth and the thumb size reads textAreaHeight. setOrigin places the panel. scrollUp and
 * scrollDown move a pixel offset by 25 at a time, clamped to the content, and the offset also
 * moves the thumb. drawPanel shifts the Graphics origin and then shifts it back, so the caller's
 * translation is left as it was.
 */
package com.dortavex.scrameBall;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollTextPanel {

    /**
     * The scroll thumb takes this strip on the right. setViewSize subtracts it from textWidth, and
     * drawPanel draws the thumb at x = textWidth.
     */
    private int scrollBarWidth = 4;
    private int scrollThumbHeight = 0;
    private int scrollThumbY = 0;
    private int scrollThumbColor = 0xff;
    private int padding = 1;
    private Font font = Font.getFont(Font.FACE_MONOSPACE,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    private int textColor = 0xffffff;
    private int innerMargin = 1;
    private int lineSpacing = 2;
    // total width of the panel (text + scrollbar)
    private int viewWidth = 0;
    // height of the panel
    private int viewHeight = 0;
    // width available for the wrapped text
    private int textWidth = 0;
    // actual height for text drawing area
    private int textAreaHeight = 0;
    // vertical scroll offset in pixels
    private int scrollOffset = 0;
    // total content height (sum of all lines + spacing)
    private int contentHeight = 0;
    // wrapped lines of text to display
    private String[] lines = null;
    // top-left corner of the panel
    private int originX;
    private int originY;

    public ScrollTextPanel() {
    }

    /**
     * Takes padding and innerMargin off both sides. With width 200 and height 120, textWidth = 200
     * - 2 - 2 - 4 = 192 and textAreaHeight = 120 - 4 = 116.
     */
    public final void setViewSize(int panelWidth, int panelHeight) {
        this.viewWidth = panelWidth;
        this.viewHeight = panelHeight;
        textWidth = panelWidth - (padding << 1) - (innerMargin << 1) - scrollBarWidth;
        textAreaHeight = panelHeight - (padding << 1) - (innerMargin << 1);
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public final void drawPanel(Graphics g) {

        g.translate(originX, originY);
        g.setColor(textColor);
        g.setFont(font);
        g.translate(padding + innerMargin,
                padding + innerMargin);
        // The clip keeps out lines scrolled above the top or past the bottom, and keeps text out
        // of the thumb strip.
        g.setClip(0, 0, textWidth, textAreaHeight);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i],
                        0,
                        i * (font.getHeight() + lineSpacing) - scrollOffset,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(0, 0, viewWidth, viewHeight);
        // The thumb is drawn only when it is more than 15 px shorter than the view, so it is
        // hidden when the content nearly fits.
        if (scrollThumbHeight < viewHeight - 15) {
            g.setColor(scrollThumbColor);
            g.fillRect(textWidth,
                    scrollThumbY,
                    scrollBarWidth,
                    scrollThumbHeight);
        }
        // Undoes the two translations in reverse order, leaving the Graphics origin as it was on
        // entry.
        g.translate(-(padding + innerMargin),
                -(padding + innerMargin));
        g.translate(-originX, -originY);
    }

    // scroll content downward by a fixed amount
    public final void scrollDown() {
        scrollBy(25);
    }

    // scroll content upward by a fixed amount
    public final void scrollUp() {
        scrollBy(-25);
    }

    /**
     * Gives the same value as contentHeight. lines starts null, so call this only after setText.
     */
    public final int getTextHeight() {
        return lines.length * (font.getHeight() + lineSpacing);
    }

    // internal scroll handling
    private void scrollBy(int delta) {
        // Clamps to [0, contentHeight - textAreaHeight]. When the content is shorter than the
        // area, the upper bound is floored at 0, so the text cannot scroll.
        scrollOffset += delta;

        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > contentHeight - textAreaHeight) {
            scrollOffset = Math.max(0, contentHeight - textAreaHeight);
        }

        // Scales the offset into track space. With area 100 and content 400, offset 300 gives
        // thumb Y 75, so the 25 px thumb ends at the bottom of the track.
        scrollThumbY = scrollOffset * textAreaHeight / contentHeight;
    }

    // set new text and wrap into display lines
    public final void setText(String text) {

        // Splits on single spaces and adds words to lineBuilder until the next one would go past
        // textWidth. A word followed by " !" forces a line break after it.
        String nextWord = "";
        String separator = "!";

        int spaceWidth;
        int wordWidth;
        int lineWidth = 0;

        Vector lineBuffer = new Vector();
        StringBuffer lineBuilder = new StringBuffer();

        int startIndex = 0;
        int endIndex;
        if ((endIndex = text.indexOf(' ')) == -1) {
            endIndex = text.length();
        }

        spaceWidth = font.stringWidth(" ");

        while (endIndex != -1) {
            String word = text.substring(startIndex, endIndex);

            nextWord = "";
            // Looks at the single character after the space as a break marker. It is only checked
            // while more than three characters remain, so a "!" near the very end is treated as a
            // word.
            if (endIndex < text.length() - 3) {
                nextWord = text.substring(endIndex + 1, endIndex + 2);
            }

            wordWidth = font.stringWidth(word);

            lineWidth += wordWidth;
            if (lineBuilder.length() > 0) {
                lineWidth += spaceWidth;
            }

            // A width overflow starts a new line only when lineBuilder already has text, so a
            // single word wider than the column still gets a line of its own.
            if ((lineBuilder.length() > 0 && lineWidth > textWidth) || separator.equalsIgnoreCase(nextWord)) {
                if (separator.equalsIgnoreCase(nextWord)) {
                    lineBuilder.append(word);
                }
                lineBuffer.addElement(lineBuilder.toString());
                lineBuilder.setLength(0);

                if (!separator.equalsIgnoreCase(nextWord)) {
                    lineBuilder.append(word);
                }

                // The new line starts with the carried word, so its width becomes the running
                // width.
                lineWidth = wordWidth;
            } else {
                if (lineBuilder.length() > 0) {
                    lineBuilder.append(' ');
                }
                lineBuilder.append(word);
            }

            if (endIndex == text.length()) {
                break;
            }

            // Skipping two characters steps over both the space and the "!" marker, so the marker
            // is never drawn.
            if (separator.equalsIgnoreCase(nextWord)) {
                startIndex = endIndex + 2;
            } else {
                startIndex = endIndex + 1;
            }

            if ((endIndex = text.indexOf(' ', startIndex)) == -1) {
                endIndex = text.length();
            }
        }

        // Flushes the last partial line, which the loop never adds itself.
        if (lineBuilder.length() > 0) {
            lineBuffer.addElement(lineBuilder.toString());
        }

        String[] wrapped = new String[lineBuffer.size()];
        lineBuffer.copyInto(wrapped);
        lines = wrapped;
        contentHeight = lines.length * (lineSpacing + font.getHeight());
        // Thumb length is area squared over content height, capped at the area. With area 100 and
        // content 400 it is 25, and content 80 gives 100. Setting new text also resets the scroll
        // to the top.
        scrollThumbHeight = Math.min(textAreaHeight, textAreaHeight * textAreaHeight / contentHeight);
        scrollThumbY = 0;
        scrollOffset = 0;
    }
}
