/*
 * A button that shows a card built from localized texts under a key, with an optional icon, title,
 * wrapped description and arrow laid out in a GridPane. Clicking runs the owner's handler for the
 * action id from MessageBundle.actionId, and the card is registered under that same id.
 */
package unnamed

import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.layout.GridPane

class TaskCard(internal val owner: MessageBundle, key: String) : Button() {

    /**
     * Both texts are resolved once at construction; longDescription is exposed but not placed on
     * the card.
     */
    val title: String = owner.localized("$key.text")
    val longDescription: String = owner.localized("$key.longDescription.text")

    private val arrowLabel: Label

    init {
        arrowLabel = Label(null, Icons.arrowIcon().toNode(CssStyles.cardIconStyle(), "arrow"))

        val actionId = MessageBundle.actionId(owner, key)

        val card = GridPane()
        GridLayout.columns(card, -2, -2, -1, -2)
        GridLayout.rows(card, -2, -1)
        GridLayout.padding(card, 18)
        GridLayout.spacing(card, 4)
        GridLayout.gaps(card, 5.0, 10.0)

        // [1] Add icon - if there's one associated with this card.
        val icon = owner.iconFor(key)
        // Without an icon, column 0 stays empty.
        if (icon != null) {
            GridLayout.add(card, icon, "0,0,0,1,l,c")
        }

        val titleLabel = Label(title)
        titleLabel.styleClass.addAll("font-2xl", "title")
        titleLabel.padding = Animations.titlePadding()
        titleLabel.maxWidth = Double.MAX_VALUE
        GridLayout.add(card, titleLabel, "1,0,l,c")

        // [2] Add description label
        val descriptionLabel =
            DialogUtils.withStyles(owner.createLabel("$key.description"), "text-muted", "line-height-large")
        descriptionLabel.isWrapText = true
        // The 45-pixel cap limits the wrapped description, so longer text may not fit.
        descriptionLabel.maxHeight = 45.0
        GridLayout.add(card, descriptionLabel, "1,1,l,c")

        // [3] Add arrowLabel label
        GridLayout.add(card, arrowLabel, "3,0,3,1,c,c")

        this.graphic = card
        this.maxWidth = Double.MAX_VALUE
        // The handler is set and the card registered only after the layout is complete, so the
        // card is fully built when it is registered.
        this.onAction = owner.actionHandler(actionId)
        MessageBundle.registerCard(owner, this, actionId)
    }
}
