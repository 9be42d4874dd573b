package unnamed

import javafx.scene.control.ContextMenu

object MenuBuilder {
    /** Fills the menu with the items of the bundle's actions, in the given order; "separator" divides them. */
    @JvmStatic
    fun populate(menu: ContextMenu, messages: MessageBundle, vararg keys: String) {
        menu.items.setAll(keys.map { messages.createMenuItem(it) })
    }

    /** Fills the menu as populate does and gives it back. */
    @JvmStatic
    fun build(menu: ContextMenu, messages: MessageBundle, keys: Array<String>): ContextMenu = menu.also { populate(it, messages, *keys) }
}
