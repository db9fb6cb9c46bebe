/*
 * Plays levels end to end on the emulated device. play starts the MIDlet with a chosen number of
 * open levels and picks one from the grid, and moveTo, tap and clearBoard make picks as a player
 * would. The assertions read GameScreen's static state and board and private fields such as score,
 * timeLeft and currentLevel. setTimeLeft shortens the clock so time-outs and bonuses come without
 * waiting, and waitUntil gives the timer-driven steps, such as match effects and level changes,
 * time to finish.
 */
package unnamed;

import static com.dortavex.scrameBall.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

import com.dortavex.scrameBall.LevelLoader;
import com.dortavex.scrameBall.LevelSelector;
import com.dortavex.scrameBall.ScrameBall;
import com.dortavex.scrameBall.SplashMenuCanvas;

public class PlayTest {

    /**
     * The values of GameScreen.state as these tests read them.
     */
    private static final int MENU = 0, RUNNING = 1, GAME_OVER = 2, LEVEL_UP = 4, WIN = 5, PAUSED = 6;

    /** Starts the MIDlet with levels 1 to unlocked open, and the level at the grid's index. */
    private static GameScreen play(int unlocked, int index) throws Exception {
        // The levelun record holds how many levels are open.
        start("Yes", "levelun", String.valueOf(unlocked));
        openMenu();
        press(SELECT);
        GameScreen game = (GameScreen) current();
        paint();
        // DOWN leaves the intro, and each RIGHT then moves one level along the grid, so index 0 is
        // level 1.
        press(DOWN);
        for (int i = 0; i < index; i++) {
            press(RIGHT);
        }
        press(SELECT);
        return game;
    }

    private static TiledLayer tiles() {
        return GameScreen.board.getTiles();
    }

    private static void moveTo(int col, int row) throws InterruptedException {
        // Twelve presses, the side of the largest board, bring the cursor to the top-left cell,
        // and the row and col presses count from there.
        for (int i = 0; i < 12; i++) {
            press(UP, LEFT);
        }
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        for (int i = 0; i < col; i++) {
            press(RIGHT);
        }
    }

    private static boolean stateBecomes(int state) throws Exception {
        return waitUntil(5000, () -> GameScreen.state == state);
    }

    /** Taps each pair of equal tiles in turn, as a player would, until the board is empty. */
    private static void clearBoard(GameScreen game) throws Exception {
        TiledLayer tiles = tiles();
        int cols = tiles.getColumns();
        int cell = GameScreen.board.getCellWidth();
        // Cells are scanned as indexes in row order: index i is column i % cols, row i / cols.
        // Cells already cleared read 0 and are skipped.
        for (int first = 0; first < tiles.getRows() * cols; first++) {
            int type = tiles.getCell(first % cols, first / cols);
            for (int second = first + 1; type != 0 && second < tiles.getRows() * cols; second++) {
                if (tiles.getCell(second % cols, second / cols) == type) {
                    for (int at : new int[] {first, second}) {
                        // Taps the centre of each cell: with 14-pixel cells, index 5 on a 4-wide
                        // board is column 1, row 1, so 14 + 7 = 21 pixels right of and below the
                        // origin.
                        tap(GameScreen.board.getOriginX() + at % cols * cell + cell / 2,
                                GameScreen.board.getOriginY() + at / cols * cell + cell / 2);
                    }
                    // Each paint moves the match effect on, as the timer's repaints do.
                    int col = first % cols, row = first / cols;
                    // The first pick is emptied last, when the effect lands on it, so waiting for
                    // it waits for the whole match.
                    assertTrue(waitUntil(5000, () -> {
                        paint();
                        return tiles.getCell(col, row) == 0;
                    }));
                    break;
                }
            }
        }
    }

    @Test
    public void levelGridStartsUnlockedLevelsOnly() throws Exception {
        GameScreen game = play(2, 2);
        // Index 2 is level 3, which is locked, so the grid stays.
        assertEquals(MENU, GameScreen.state);
        press(LEFT, SELECT);
        assertEquals(RUNNING, GameScreen.state);
        assertEquals(2, field(game, "currentLevel"));
        // Level 2 is 5 x 4, as the level size table gives it.
        assertEquals(5, tiles().getColumns());
        assertEquals(4, tiles().getRows());
        press(SELECT);
        // On the running board SELECT makes the first pick.
        assertEquals(1, field(game, "selectStep"));
    }

    @Test
    public void equalPairScoresAndUnequalSecondPickBecomesTheFirst() throws Exception {
        GameScreen game = play(1, 0);
        TiledLayer tiles = tiles();
        int a = tiles.getCell(0, 0);
        int z = 1;
        // z is the first cell not of a's type, b its type, and w the next b after it; the index
        // maths uses level 1's 4 columns.
        while (tiles.getCell(z % 4, z / 4) == a) {
            z++;
        }
        int b = tiles.getCell(z % 4, z / 4);
        int w = z + 1;
        while (tiles.getCell(w % 4, w / 4) != b) {
            w++;
        }
        moveTo(0, 0);
        press(SELECT);
        moveTo(z % 4, z / 4);
        // Picking z after a, which differ, makes z the first pick in place of a.
        press(SELECT);
        moveTo(w % 4, w / 4);
        press(SELECT);
        // The pair scores 10; the second pick is emptied at once and the first only when the
        // effect reaches it.
        assertEquals(10, field(game, "score"));
        assertEquals(0, tiles.getCell(w % 4, w / 4));
        int first = z;
        assertTrue(waitUntil(5000, () -> tiles.getCell(first % 4, first / 4) == 0));
        // The cleared tile becomes a falling block.
        assertNotNull(((FallingBlock[]) field(game, "dropItems"))[0]);
        // The cell picked first and then replaced stays on the board.
        assertEquals(a, tiles.getCell(0, 0));
    }

    @Test
    public void clearingTheHighestLevelUnlocksAndPlaysTheNext() throws Exception {
        GameScreen game = play(1, 0);
        setTimeLeft(game, 50);
        clearBoard(game);
        // The unlock is already stored when LEVEL_UP shows, and the next level then starts by
        // itself.
        assertTrue(stateBecomes(LEVEL_UP));
        assertEquals(2, LevelSelector.loadLevel());
        assertTrue(stateBecomes(RUNNING));
        // Eight pairs, the level's 100 and, once, ten times 300 less the time left (50 or less).
        int bonus = (Integer) field(game, "score") - 180;
        // With 50 seconds left that part is 10 * (300 - 50) = 2500, and with none left 3000, the
        // two ends of the range.
        assertTrue(String.valueOf(bonus), bonus >= 2500 && bonus <= 3000);
        assertEquals(2, field(game, "currentLevel"));
        assertEquals(5, tiles().getColumns());
        // The bottom-right cell matches level 2's file, so the new board was loaded and not only
        // resized.
        assertEquals(new LevelLoader().loadMap("/res/level/level_2.txt", 5, 4)[3][4], tiles().getCell(4, 3));
    }

    @Test
    public void clearingAnEarlierLevelUnlocksNothing() throws Exception {
        GameScreen game = play(3, 0);
        // Emptying every cell counts as clearing level 1.
        GameScreen.board.reset();
        assertTrue(stateBecomes(LEVEL_UP));
        assertEquals(2, field(game, "currentLevel"));
        // Level 3 was already open, so the stored count stays 3 and does not drop to 2.
        assertEquals(3, LevelSelector.loadLevel());
    }

    @Test
    public void timeOutShowsGameOverThatResumesOrLeaves() throws Exception {
        GameScreen game = play(1, 0);
        // With one second left the clock runs out within the wait.
        setTimeLeft(game, 1);
        assertTrue(stateBecomes(GAME_OVER));
        // LEFT_SOFT plays on with a fresh 100 seconds; RIGHT_SOFT after the second time-out leaves
        // for the menu.
        press(LEFT_SOFT);
        assertEquals(RUNNING, GameScreen.state);
        assertEquals(100, field(game, "timeLeft"));
        setTimeLeft(game, 1);
        assertTrue(stateBecomes(GAME_OVER));
        press(RIGHT_SOFT);
        assertEquals(MENU, GameScreen.state);
        assertTrue(current() instanceof SplashMenuCanvas);
    }

    @Test
    public void clearingTheLastLevelWins() throws Exception {
        // Index 9 is level 10, a 12 x 12 board.
        GameScreen game = play(10, 9);
        assertEquals(12, tiles().getColumns());
        clearBoard(game);
        // Clearing level 10 leads to WIN instead of LEVEL_UP.
        assertTrue(stateBecomes(WIN));
        press(RIGHT_SOFT);
        assertTrue(current() instanceof SplashMenuCanvas);
    }

    @Test
    public void hidingPausesAndTheSoftKeysResumeOrLeave() throws Exception {
        GameScreen game = play(1, 0);
        ScrameBall midlet = ScrameBall.midlet;
        // Showing the menu canvas and coming back pauses the game.
        midlet.callMainCanvas();
        settle();
        midlet.callGameCanvas();
        assertSame(game, current());
        assertEquals(PAUSED, GameScreen.state);
        press(LEFT_SOFT);
        assertEquals(RUNNING, GameScreen.state);
        midlet.callMainCanvas();
        settle();
        midlet.callGameCanvas();
        press(RIGHT_SOFT);
        assertEquals(MENU, GameScreen.state);
        assertTrue(current() instanceof SplashMenuCanvas);

        play(1, 0);
        // RIGHT_SOFT while running also leaves; here the state change is awaited rather than
        // checked at once.
        press(RIGHT_SOFT);
        assertTrue(stateBecomes(MENU));
        assertTrue(current() instanceof SplashMenuCanvas);
    }

    /** Sets the seconds left on the level, in place of waiting for the timer. */
    private static void setTimeLeft(GameScreen game, int seconds) throws ReflectiveOperationException {
        // Reflection writes the private field, and the timer counts down from the new value.
        java.lang.reflect.Field timeLeft = GameScreen.class.getDeclaredField("timeLeft");
        timeLeft.setAccessible(true);
        timeLeft.set(game, seconds);
    }
}
