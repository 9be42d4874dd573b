package unnamed

import javafx.beans.property.SimpleBooleanProperty

/**
 * The condition is evaluated only in refresh(), so callers must call it to pick up changes.
 */
class ConditionalBooleanProperty(private val condition: () -> Boolean) : SimpleBooleanProperty() {

    /**
     * Oppdaterer property hvis betingelsen har endret seg.
     */
    fun refresh() {
        val b = condition()
        if (b != value) {
            value = b
        }
    }
}
