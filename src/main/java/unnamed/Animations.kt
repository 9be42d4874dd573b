package unnamed

import javafx.geometry.Insets
import javafx.scene.web.WebView
import java.util.Base64

object Animations {
    /** Padding of card titles. */
    @JvmStatic
    fun titlePadding(): Insets = Insets(0.0, 0.0, 2.0, 0.0)

    /** Pages of the web view scroll smoothly. */
    @JvmStatic
    fun setSmoothScrolling(webView: WebView) {
        val css = Base64.getEncoder().encodeToString("html { scroll-behavior: smooth; }".toByteArray())
        webView.engine.userStyleSheetLocation = "data:text/css;charset=utf-8;base64,$css"
    }
}
