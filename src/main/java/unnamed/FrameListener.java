package unnamed;

/**
 * Callback for frame ticks.
 */
public interface FrameListener {
    /**
     * Single abstract method, so a lambda can implement this interface.
     */
    void onFrame(long timestamp);
}
