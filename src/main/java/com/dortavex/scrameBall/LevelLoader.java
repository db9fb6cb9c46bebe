package com.dortavex.scrameBall;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level: a text resource of numbers, row by row, where 0 is an empty cell and 1 to n a
 * tile type.
 */
public final class LevelLoader {

    /**
     * Returns the level's cells as map[row][col].
     */
    public final int[][] loadMap(String path, int cols, int rows) {
        // Cells that the resource does not fill stay 0, that is, empty.
        int[][] map = new int[rows][cols];
        int cell = 0;
        // -1 means no digits are pending, so a lone "0" is still stored as a cell.
        int value = -1;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            // Reading stops once rows * cols numbers are stored, so any later text is never read.
            for (int ch = in.read(); cell < rows * cols; ch = in.read()) {
                if (ch >= '0' && ch <= '9') {
                    // Digits build up in base 10: "12" gives 1 and then 12.
                    value = (value < 0 ? 0 : value * 10) + ch - '0';
                } else {
                    // Any non-digit, including end of stream, ends the pending number.
                    if (value >= 0) {
                        map[cell / cols][cell % cols] = value;
                        cell++;
                        value = -1;
                    }
                    // Stops only after the last number has been stored.
                    if (ch == -1) {
                        break;
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
}
