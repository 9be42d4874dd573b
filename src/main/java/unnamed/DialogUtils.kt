package unnamed

import javafx.scene.Node
import javafx.scene.control.Label

object DialogUtils {
    @JvmStatic
    fun styleLabel(label: Label, vararg styles: String): Label = label.apply { styleClass.addAll(*styles) }

    @JvmStatic
    fun withStyles(label: Label, vararg styles: String): Label = styleLabel(label, *styles)

    /** The scene a node is shown in, to own the dialogs it opens. */
    @JvmStatic
    fun owner(node: Node): javafx.scene.Scene? = node.scene

    /** The node takes room in its layout only while it is visible. */
    @JvmStatic
    fun <T : Node> add(node: T): T = node.apply { managedProperty().bind(visibleProperty()) }

    @JvmStatic
    fun sceneOf(dialog: javafx.scene.control.Dialog<*>): javafx.scene.Scene = dialog.dialogPane.scene
}
