/*
 * Non-closable tab whose header graphic stacks a title label over a description label, with the
 * given feature grid as its body.
 */
package unnamed

import javafx.scene.control.Tab
import javafx.scene.layout.VBox

class InfoTab(bundle: MessageBundle, key: String, private val featureGrid: FeatureGrid) : Tab() {
    init {
        // Both texts come from the key plus a suffix; for example, key "pro" reads "proTitle" and
        // "proDescription".
        val title = bundle.label(key + "Title")
            .addStyles("title", "font-3xl")
        val description = bundle.label(key + "Description")
            .addStyles("sub-title", "font-large")

        graphic = VBox(title, description)
            .withVBoxPadding(7.0)
            .withUniformPadding(6.0)

        isClosable = false

        content = featureGrid
    }
}
