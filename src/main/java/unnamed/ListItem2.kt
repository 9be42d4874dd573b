package unnamed

import javafx.beans.property.StringProperty
import javafx.scene.control.ToggleGroup

/** An item of a profile's option list: a choice among its siblings, a value, and options under it. */
interface ListItem2 {
    fun label(): String
    fun valueProperty(): StringProperty?
    fun children(): List<ListItem2>
    fun isSelected(): Boolean
    fun setSelected(selected: Boolean)
    /** The item whose children are alternatives to each other, or null. */
    fun groupOwner(): ListItem2?
    fun toggleGroup(): ToggleGroup?
    fun setToggleGroup(group: ToggleGroup)
    /** The SQL the item adds to the list editor's text, or an empty string. */
    fun sqlText(): String
    fun setActive(active: Boolean)
}
