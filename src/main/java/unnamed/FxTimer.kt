package unnamed

import javafx.animation.KeyFrame
import javafx.animation.Timeline
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.util.Duration

/** Runs a handler once on the FX thread after a delay. */
object FxTimer {
    @JvmStatic
    fun schedule(delay: Duration, handler: EventHandler<ActionEvent>): Timeline = Timeline(KeyFrame(delay, handler)).apply { play() }
}
