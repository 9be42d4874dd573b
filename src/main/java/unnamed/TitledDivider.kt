/*
 * Builds a divider row: a bold title followed by a separator that takes the remaining width. When
 * centered, a second growing separator goes before the title so it sits between two lines.
 */
package unnamed

import javafx.geometry.Pos
import javafx.scene.control.Label
import javafx.scene.control.Separator
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority

class TitledDivider(title: String, centered: Boolean = false) : HBox() {

    private val label = Label()

    init {
        // The trailing space keeps a gap between the text and the right line.
        label.text = "${title} ";
        label.style = "-fx-font-size:110%; -fx-font-weight:bold;"

        if (centered) {
            val left = Separator()
            left.styleClass += "left"
            HBox.setHgrow(left, Priority.ALWAYS)
            children.addAll(left)
        }

        val right = Separator()
        right.styleClass += "right"
        HBox.setHgrow(right, Priority.ALWAYS)
        children.addAll(label, right)

        alignment = Pos.CENTER
    }
}
