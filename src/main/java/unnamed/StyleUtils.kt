package unnamed

import javafx.scene.control.Menu
import javafx.scene.control.RadioMenuItem
import javafx.scene.control.ToggleGroup

object StyleUtils {
    /** Adds the items of the bundle's actions named by the keys ("separator" for a separator). */
    @JvmStatic
    fun addItems(menu: Menu, bundle: MessageBundle, vararg keys: String): Menu = menu.apply {
        keys.forEach { items.add(bundle.createMenuItem(it)) }
    }

    /** Adds one group of radio items; each is selected while its action's selected flag holds. */
    @JvmStatic
    fun addRadioItems(menu: Menu, bundle: MessageBundle, vararg keys: String): Menu = menu.apply {
        val group = ToggleGroup()
        keys.forEach { items.add((bundle.createMenuItem(it, true) as RadioMenuItem).apply { toggleGroup = group }) }
    }
}
