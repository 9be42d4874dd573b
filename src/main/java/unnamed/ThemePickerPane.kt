/*
 * Dialog with one button per theme, each showing the theme's icon under its name, laid out in
 * rows. Clicking a button replaces the scene's stylesheets with the theme's own and then applies
 * the theme. The only button is close, and apply always returns CLOSE.
 */
package unnamed

import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ContentDisplay
import javafx.scene.image.ImageView
import javafx.scene.layout.HBox
import javafx.scene.layout.VBox

class ThemePickerPane(private val scene: Scene) : ResultDialog(scene.window) {

    override fun apply(): DialogResult =
        DialogResult.CLOSE

    override fun createButtons() {
        addCloseButton()
    }

    override fun createContentPane(): Node {

        val vBox = VBox().withVBoxPadding()
        var i = 0
        for (t in ThemeManager.getThemes()) {

            val imageView = ImageView(t.getIcon())
            val button = Button(t.toString(), imageView)
            button.contentDisplay = ContentDisplay.BOTTOM
            button.onAction = EventHandler<ActionEvent> {
                scene.stylesheets.setAll(t.getStylesheets())
                t.apply()
            }
            // Indices 0, 3, 6 and so on each open a new left-aligned HBox with spacing 3, and
            // every other index goes through appendToRow.
            if (i % 3 == 0) {
                vBox.addVBoxChild(HBox().withSpacing(3.0).withAlignment(Pos.CENTER_LEFT).addChild(button))
            } else {
                vBox.appendToRow(button)
            }
            i++
        }

        return vBox
    }

    companion object

}
