package unnamed;

/**
 * Something that RedrawTask advances and repaints on every timer tick.
 */
public interface Tickable {

    /**
     * Advances the state by one tick. RedrawTask calls it before refresh.
     */
    void tick();

    /**
     * Asks for a repaint of the state that tick left.
     */
    void refresh();
}
