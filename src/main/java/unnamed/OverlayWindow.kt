package unnamed

import javafx.stage.Popup

/** A pop-up over the window that a click on it hides (HideOnClickHandler). */
open class OverlayWindow : Popup() {
    init {
        @Suppress("UNCHECKED_CAST")
        addEventHandler(javafx.scene.input.MouseEvent.MOUSE_CLICKED, HideOnClickHandler(this) as javafx.event.EventHandler<javafx.scene.input.MouseEvent>)
    }
}
