package unnamed

import javafx.event.EventHandler
import javafx.scene.control.Tooltip
import javafx.scene.input.MouseEvent

/** Hides the tooltip when the mouse leaves the control (ExecutorHelper.installTooltip). */
class TooltipHideHandler(private val tooltip: Tooltip) : EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) = tooltip.hide()
}
