/*
 * Draws a radio button followed by controls for the item's children, and enables those controls
 * only while the radio is selected. The radios of items that share a group owner join one
 * ToggleGroup, which the first box to need it creates, so selecting one deselects the others.
 */
package unnamed

import javafx.geometry.Pos
import javafx.scene.Scene
import javafx.scene.control.RadioButton
import javafx.scene.control.ToggleGroup
import javafx.scene.layout.HBox

class ToggleItemBox(scene: Scene, private val item: ListItem2) : HBox(), Refreshable {
    private val radio = RadioButton()

    init {
        spacing = 4.0
        alignment = Pos.CENTER_LEFT
        item.groupOwner()?.let { owner ->
            if (owner.toggleGroup() == null) owner.setToggleGroup(ToggleGroup())

            owner.toggleGroup()!!.toggles.add(radio)
        }

        radio.isSelected = item.isSelected()
        radio.selectedProperty().addListener { _, _, value -> onRadioChanged(value) }
        children.add(radio)

        for (child in item.children()) {
            val node = unnamed.ControlFactory.createControl(scene, child)
            if (node != null) children.add(node)
        }

        refresh()
    }

    override fun refresh() {
        for (node in children) {
            if (node == radio) {
                // The radio depends only on whether the box is disabled, while the other controls
                // also need the radio to be selected.
                node.isDisable = isDisabled
            } else {
                node.isDisable = isDisabled || !radio.isSelected
            }

            val refreshable = node as? Refreshable
            if (refreshable != null) refreshable.refresh()
        }
    }

    private fun onRadioChanged(value: Boolean) {
        item.setSelected(value)
        refresh()
    }
}
