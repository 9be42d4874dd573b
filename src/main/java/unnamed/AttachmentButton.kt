/*
 * A button that holds the text of one attachment. Clicking it previews the text in an alert, and
 * its context menu offers preview and remove, bound by id to the methods below.
 */
package unnamed

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.control.Button
import javafx.scene.control.ContextMenu
import javafx.scene.input.ContextMenuEvent
import javafx.scene.layout.Pane

class AttachmentButton(val content: String) : Button() {
    private val rx = MessageBundle(AttachmentButton::class, this)

    init {
        setOnAction { _ -> preview() }
        setOnContextMenuRequested(object : EventHandler<Event> {
            override fun handle(event: Event) {
                // The handler is declared for Event, so the cast is needed to reach the screen
                // coordinates of the ContextMenuEvent.
                val event = event as ContextMenuEvent
                val menu = ContextMenu(
                    rx.createMenuItem("preview"),
                    rx.createMenuItem("remove")
                )
                menu.show(
                    this@AttachmentButton,
                    event.getScreenX(),
                    event.getScreenY()
                )
                // Consuming the event stops the request from bubbling up to parent nodes.
                event.consume()
            }
        })
        graphic = Icons.attachmentIcon().createGraphic()
    }

    @ActionBinding
    fun preview() {
        AlertBuilder()
            .owner(scene)
            .title(rx.text("previewAttachment.title.text"))
            .headerText(null)
            .contentText(content)
            .showAlert()
    }

    @ActionBinding
    fun remove() {
        val parent = parent
        // Removal works only when the button sits directly in a Pane, such as the AttachmentsBox
        // HBox; otherwise the button stays.
        if (parent is Pane) {
            parent.children.remove(this)
        }
    }
}
