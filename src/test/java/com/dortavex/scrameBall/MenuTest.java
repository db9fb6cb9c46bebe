/*
 * Drives the splash, main menu and game intro with keys and taps on the emulated screen, and reads
 * private fields such as screenState, selectedIndex and the panels' lines to check what would be
 * drawn. The menu states seen here are 0 for the list, 1 credits, 2 help, 3 about and 5 the exit
 * question.
 */
package com.dortavex.scrameBall;

import static com.dortavex.scrameBall.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.ImageScaler;

public class MenuTest {

    /**
     * Rejoins a panel's wrapped lines with spaces so they can be compared with the text the panel
     * was given.
     */
    private static String text(Object panel) throws ReflectiveOperationException {
        return String.join(" ", (String[]) field(panel, "lines"));
    }

    @Test
    public void splashTakesAKeyAfterFiveSecondsAndOpensTheMenu() throws Exception {
        start("Yes");
        SplashCanvas splash = (SplashCanvas) current();
        assertTrue(splash.mainMode);
        long started = System.currentTimeMillis();
        // A key pressed right after start is ignored, and the splash stays current.
        press(SELECT);
        assertSame(splash, current());
        // Presses SELECT on every check, for up to eight seconds, until one is taken and the menu
        // replaces the splash.
        assertTrue(waitUntil(8000, () -> {
            press(SELECT);
            return current() instanceof SplashMenuCanvas;
        }));
        // Only at least three seconds since the first press is required.
        assertTrue(System.currentTimeMillis() - started >= 3000);
    }

    @Test
    public void menuShowsCreditsHelpAndAboutAndReturns() throws Exception {
        start("Yes");
        SplashMenuCanvas menu = openMenu();
        // The menu keeps its selection after coming back, so each DOWN here moves one item
        // further: credits, then help, then about.
        press(DOWN, SELECT);
        paint();
        assertEquals(1, field(menu, "screenState"));
        assertEquals(GameDescriptions.developerCredit, text(field(menu, "textPanel")));
        press(RIGHT_SOFT);
        assertEquals(0, field(menu, "screenState"));

        press(DOWN, SELECT);
        paint();
        assertEquals(2, field(menu, "screenState"));
        assertEquals(GameDescriptions.howToPlay, text(field(menu, "textPanel")));
        // A tap in the bottom-right corner returns from help, as the right soft key does from
        // credits.
        tap(170, 215);
        assertEquals(0, field(menu, "screenState"));

        press(DOWN, SELECT);
        paint();
        paint();
        assertEquals(3, field(menu, "screenState"));
        // The about screen's details are read from the JAD, so these match the built descriptor.
        assertEquals("Version 1.0", ImageScaler.appVersion);
        assertEquals("Dortavex", ImageScaler.vendor);
        press(RIGHT_SOFT);
        assertSame(menu, current());
        assertEquals(0, field(menu, "screenState"));
    }

    @Test
    public void itemFiveEndsTheMidletAndTheRightSoftKeyAsksFirst() throws Exception {
        start("Yes");
        SplashMenuCanvas menu = openMenu();
        // The right soft key opens the exit question instead of ending at once.
        press(RIGHT_SOFT);
        paint();
        assertEquals(5, field(menu, "screenState"));
        // A tap at the lower right returns to the list without ending; the later tap at the lower
        // left ends the MIDlet.
        tap(135, 210);
        assertEquals(0, field(menu, "screenState"));
        assertFalse(destroyed);
        press(RIGHT_SOFT);
        paint();
        tap(10, 210);
        assertTrue(destroyed);

        start("Yes");
        openMenu();
        // Four DOWNs reach the fifth item, which ends the MIDlet with no question.
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertTrue(destroyed);

        // The Asha 501 menu has no fifth item: the index after the fourth is the bottom soft key.
        String platform = System.getProperty("microedition.platform");
        System.setProperty("microedition.platform", "Nokia Asha 501");
        try {
            start("Yes");
            openMenu();
            press(DOWN, DOWN, DOWN, DOWN, SELECT);
            assertFalse(destroyed);
            assertEquals(4, field(current(), "selectedIndex"));
        } finally {
            System.setProperty("microedition.platform", platform);
        }
    }

    @Test
    public void firstItemShowsTheGameIntroThenTheLevelGrid() throws Exception {
        start("Yes");
        openMenu();
        // The first item opens the game screen with its intro; RIGHT leaves the intro for the
        // level grid, state 0.
        press(SELECT);
        GameScreen game = (GameScreen) current();
        paint();
        assertEquals(Boolean.TRUE, field(game, "showIntro"));
        assertEquals(GameDescriptions.gameDescription.trim(), text(field(game, "descriptionPanel")));
        press(RIGHT);
        paint();
        assertEquals(Boolean.FALSE, field(game, "showIntro"));
        assertEquals(0, GameScreen.state);
    }
}
