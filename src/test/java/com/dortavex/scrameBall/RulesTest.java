/*
 * Checks the level files, the scrolling text panel's limits and line breaks, and image scaling,
 * without playing. The device is started once for the class so that the MIDP classes these checks
 * use have a running emulator.
 */
package com.dortavex.scrameBall;

import static com.dortavex.scrameBall.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ImageScaler;

public class RulesTest {

    @BeforeClass
    public static void device() throws Exception {
        start("Yes");
    }

    @Test
    public void levelFilesLoadRowByRowWithEveryTileTypeInPairs() throws Exception {
        // Board size per level, cols by rows: level 1 is 4 x 4, 16 cells, and levels 6 to 10 are
        // 12 x 12.
        int[] cols = {4, 5, 6, 7, 8, 12, 12, 12, 12, 12};
        int[] rows = {4, 4, 6, 6, 7, 12, 12, 12, 12, 12};
        for (int level = 1; level <= 10; level++) {
            String path = "/res/level/level_" + level + ".txt";
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = getClass().getResourceAsStream(path)) {
                for (int b; (b = in.read()) != -1;) {
                    text.write(b);
                }
            }
            // The raw numbers in file order, to compare with the loader's row-by-row cells.
            String[] numbers = text.toString("UTF-8").trim().split("\\s+");
            int[][] map = new LevelLoader().loadMap(path, cols[level - 1], rows[level - 1]);
            assertEquals(rows[level - 1], map.length);
            // Index 0 counts empty cells and 1 to 12 the tile types.
            int[] counts = new int[13];
            for (int row = 0; row < map.length; row++) {
                for (int col = 0; col < map[row].length; col++) {
                    // Cell [row][col] must be number row * cols + col; on level 2, 5 wide, cell
                    // [3][4] is number 19.
                    assertEquals(Integer.parseInt(numbers[row * map[row].length + col]), map[row][col]);
                    counts[map[row][col]]++;
                }
            }
            for (int count : counts) {
                // Each count must be even, so every tile type can be cleared in pairs; the count
                // of empty cells is held to the same rule.
                assertEquals(path, 0, count % 2);
            }
        }
    }

    @Test
    public void textPanelScrollsWithinItsText() throws Exception {
        ScrollTextPanel panel = new ScrollTextPanel();
        panel.setViewSize(100, 60);
        panel.setText(GameDescriptions.howToPlay);
        panel.scrollDown();
        // One step down scrolls 25 pixels, and two steps up stop at 0 rather than going negative.
        assertEquals(25, field(panel, "scrollOffset"));
        panel.scrollUp();
        panel.scrollUp();
        assertEquals(0, field(panel, "scrollOffset"));
        for (int i = 0; i < 100; i++) {
            panel.scrollDown();
        }
        // Scrolling far past the end stops at the text height less 56.
        assertEquals(panel.getTextHeight() - 56, field(panel, "scrollOffset"));
    }

    @Test
    public void textPanelBreaksOnlyAtItsMarkers() throws Exception {
        ScrollTextPanel panel = new ScrollTextPanel();
        panel.setViewSize(100, 60);
        // The ! marker starts a new line and is dropped, while the spaces break nothing here.
        panel.setText("one !two x");
        assertArrayEquals(new String[] {"one", "two x"}, (String[]) field(panel, "lines"));
    }

    @Test
    public void scaleResizesAndKeepsAlpha() {
        int[] source = {0x80FF0000, 0xFF00FF00, 0x400000FF, 0xFFFFFFFF};
        // Scaling 2 x 2 to 4 x 6: pixel 3 is (3, 0), sampling source x 3 * 2 / 4 = 1; pixel 20 is
        // (0, 5), sampling source row 5 * 2 / 6 = 1; so each corner comes from its own source
        // pixel.
        Image scaled = ImageScaler.scale(Image.createRGBImage(source, 2, 2, true), 4, 6);
        assertEquals(4, scaled.getWidth());
        assertEquals(6, scaled.getHeight());
        int[] pixels = new int[24];
        scaled.getRGB(pixels, 0, 4, 0, 0, 4, 6);
        // The half and quarter alphas coming through unchanged show the alpha channel is kept.
        assertEquals(0x80FF0000, pixels[0]);
        assertEquals(0xFF00FF00, pixels[3]);
        assertEquals(0x400000FF, pixels[20]);
        assertEquals(0xFFFFFFFF, pixels[23]);
    }
}
