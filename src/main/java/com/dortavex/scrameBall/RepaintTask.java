/*
 * A timer task that asks its splash canvas to repaint each time the timer fires.
 */
package com.dortavex.scrameBall;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {

    private SplashCanvas canvas;

    public RepaintTask(SplashCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.requestRepaint();
    }
}
