/*
 * Animation timer that forwards each frame's nanosecond timestamp to FrameClock.tick.
 */
package unnamed;

import javafx.animation.AnimationTimer;

public final class FrameTimer extends AnimationTimer {

    FrameTimer() {
    }

    @Override
    public void handle(long now) {
        FrameClock.INSTANCE.tick(now);
    }
}
