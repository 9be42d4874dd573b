/*
 * Button whose graphic is a row of two icon labels: a caption label styled "alt" and a value label
 * that shows its icon to the right of its text. setCaption and setMessage set each label's text
 * independently, and hasValueText reports whether the value label holds any text.
 */
package unnamed

import javafx.scene.control.Button
import javafx.scene.control.ContentDisplay
import javafx.scene.control.Label
import javafx.scene.layout.HBox

class PurchaseButton : Button() {

    private val altLabel = Label().apply {
        styleClass.add("alt")
        graphicTextGap = 6.0
        Icons.altIcon().createGraphic("font-large").also { graphic = it }
    }

    private val valueLabel = Label().apply {
        graphicTextGap = 6.0
        Icons.valueIcon().createGraphic("font-large").also { graphic = it }
        this.contentDisplay = ContentDisplay.RIGHT
    }

    init {
        id = "purchase-button"
        styleClass.add("font-larger")
        graphic = HBox().addNodes(altLabel, valueLabel)
    }

    fun setCaption(txt: String) {
        // Appends a bullet separator, so setCaption("Buy") shows "Buy • " directly before the
        // value text.
        altLabel.text = "$txt \u2022 "
    }

    fun setMessage(txt: String) {
        valueLabel.text = txt
    }

    /**
     * JavaFX Label text starts out empty, so this stays false until setMessage gives non-empty
     * text.
     */
    fun hasValueText(): Boolean = valueLabel.text.isNotEmpty()

}
