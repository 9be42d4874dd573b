/*
 * Renders DBMS names in a list. Featured names get a larger font, and each name gets an icon
 * looked up by its lowercased name, with a generic database icon as the fallback.
 */
package unnamed

import java.util.Locale

import javafx.geometry.Insets
import javafx.scene.control.ListCell

internal class DbmsListCell : ListCell<String>() {
    init {
        val styleClass = styleClass
        styleClass.addAll("font-large")
        graphicTextGap = 15.0
        padding = Insets(3.0, 0.0, 3.0, 15.0)
    }

    override fun updateItem(item: String?, empty: Boolean) {
        super.updateItem(item, empty)
        // Cells are reused, so the graphic, text and large-font class are cleared first; otherwise
        // an empty or non-featured row would keep the previous item's styling.
        graphic = null
        text = null
        val styleClass = styleClass
        styleClass.removeAll(CssStyles.fontLarge.styleName())
        if (item != null && !empty) {
            text = item
            if (DbmsPickerDialog.featuredDbms().contains(item)) {
                styleClass.addAll(CssStyles.fontLarge.styleName())
            }
            val resources = MessageBundle.resources
            // For example, "MySQL" looks up icons/dbms/mysql.png and falls back to
            // icons/dbms/db.png if that resource is absent.
            val lowerName = item.lowercase(Locale.ROOT)
            val icon = resources.findResource("icons/dbms/$lowerName.png")
                .orElse(IconLoader.load("icons/dbms/db.png")) as IconView
            graphic = icon.withStyleClasses("transparent-image")
        }
    }
}
