package unnamed

import javafx.geometry.Insets

object Animations {
    /** Padding of card titles. */
    @JvmStatic
    fun titlePadding(): Insets = Insets(0.0, 0.0, 2.0, 0.0)
}
