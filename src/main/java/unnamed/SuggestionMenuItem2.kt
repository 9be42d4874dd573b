/*
 * Builds one popup row for a Suggestion inside a BorderPane 380 wide. The suggestion's text goes
 * on the left, with its unit's icon when a unit exists. Its description goes on the right in
 * smaller gray text.
 */
package unnamed

import javafx.scene.control.CustomMenuItem
import javafx.scene.control.Label
import javafx.scene.layout.BorderPane

class SuggestionMenuItem2(val suggestion: Suggestion) : CustomMenuItem() {

    var selected: Boolean = false

    init {
        isHideOnClick = true
        val p = BorderPane()
        p.isFocusTraversable = true
        FxUtil.setWidth(p, 380.0)
        content = p
        val left = Label(suggestion.toString())
        val unit = suggestion.unit
        if ( unit != null) {
            val icon = unit.icon
            // Icon instances get the CSS icon class; other icon types are created without it.
            val iconNode = if ( icon is Icon) icon.create(CssStyles.iconClass()) else icon.create()
            left.graphic = iconNode
        }
        val right = Label(suggestion.description)
        left.styleClass.addAll("font-larger")
        right.styleClass.addAll("text-gray", "font-sm")
        p.left = left
        p.right = right
    }

}
