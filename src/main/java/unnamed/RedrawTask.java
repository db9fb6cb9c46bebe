package unnamed;

import java.util.TimerTask;

/**
 * Timer task that advances its Tickable and then asks it to repaint.
 */
public final class RedrawTask extends TimerTask {

    private Tickable target;

    public RedrawTask(Tickable target) {
        this.target = target;
    }

    public final void run() {
        // Ticks before refresh so the repaint shows the new state.
        target.tick();
        target.refresh();
    }
}
