/*
 * Stretches scroll pane content to fill the viewport both ways.
 */
package unnamed

import javafx.scene.control.ScrollPane

fun ScrollPane.fitToViewport(): ScrollPane {
    this.isFitToHeight = true
    this.isFitToWidth = true
    return this
}
