/*
 * Holds three static display strings: a developer credit, play instructions and a game
 * description.
 */
package com.dortavex.scrameBall;

public final class GameDescriptions {

    /**
     * The credit and the description are concatenated when the class is first loaded, so the
     * vendor and app name fields must already be set by then or the text holds "null".
     */
    public static String developerCredit = "The games have been developed by "
            + unnamed.ImageScaler.vendor
            + " for bringing fun and enjoy to mobile users.";
    public static String howToPlay = "Connect 2 of the same items or heart with a path but not more then 2 heart.Press left,right,up and down arrow key to select the heart "
            + "or touch on screen for select the heart.";
    public static String gameDescription = unnamed.ImageScaler.appName
            + " is a game where you have to Match the similar hearts faces together. "
            + "Match all the faces to complete the game and reveal your score."
            + ".....Connect the game is a high quality memory game with best graphics.";
}
