package unnamed

import javafx.scene.layout.Region

/**
 * Icons of the model units, drawn by the stylesheet: a region with the classes `icon` and `icon-<name>`.
 */
object AppContext {
    private fun icon(name: String) = NodeFactory { styles -> Region().apply { styleClass.addAll("icon", "icon-$name", *styles) } }

    @JvmStatic
    fun foreignKeyIcon(): NodeFactory = icon("foreign-key")
}
