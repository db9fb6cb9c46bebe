package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Image and size helpers, and the application details that ScrameBall reads from the JAD.
 */
public final class ImageScaler {

    public static String appVersion;
    public static String vendor;
    public static String appName;
    public static String smAppId;
    public static String stats;
    public static String iof;
    public static int smId;

    /**
     * Resizes an image to width x height by nearest-neighbour sampling, keeping its alpha.
     */
    public static Image scale(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Example: a source 2 high scaled to 6 takes rows 0, 0, 0, 1, 1, 1.
            int sourceRow = (y * sourceHeight / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                // Example: a source 2 wide scaled to 4 takes columns 0, 0, 1, 1.
                pixels[y * width + x] = sourcePixels[sourceRow + x * sourceWidth / width];
            }
        }
        // true keeps the alpha channel of the copied pixels.
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Returns percent per cent of value, e.g. 96 % of 240 is 230.
     */
    public static int scaleValue(int value, int percent) {
        // Integer division truncates, so 230.4 becomes 230. value * percent must fit in an int.
        return value * percent / 100;
    }

    /**
     * Breaks text at spaces into lines no wider than width; a word wider than width stands alone.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        // <= takes the text after the last space once, even when it is empty. Empty text gives one
        // empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // Only a non-empty line is broken, so an overwide word still gets a line of its own.
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            // Two spaces in a row give an empty word, so the extra space is kept.
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            start = end + 1;
        }
        // The last line is always added, even when it is empty.
        lines.addElement(line.toString());
        String[] wrapped = new String[lines.size()];
        lines.copyInto(wrapped);
        return wrapped;
    }
}
