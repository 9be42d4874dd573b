package unnamed

import javafx.geometry.Insets
import javafx.scene.web.WebErrorEvent
import javafx.scene.web.WebView

object Animations {
    /** Padding of card titles. */
    @JvmStatic
    fun titlePadding(): Insets = Insets(0.0, 0.0, 2.0, 0.0)

    /** Readies a web view for a page of the program: no browser context menu. */
    @JvmStatic
    fun setup(view: WebView) {
        view.isContextMenuEnabled = false
    }

    /** Shows a page's load error in the view in place of the page. */
    @JvmStatic
    fun handleError(view: WebView, event: WebErrorEvent) {
        view.engine.loadContent("<pre>" + (event.message ?: "").replace("&", "&amp;").replace("<", "&lt;") + "</pre>")
    }
}
