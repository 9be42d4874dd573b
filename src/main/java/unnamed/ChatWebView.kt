/*
 * Wraps a WebView that shows chat content rendered from Markdown. It scrolls to the bottom after
 * each page load and passes in-page alert messages of the form RUN:kind:text to a handler.
 */
package unnamed

import javafx.application.Platform
import javafx.concurrent.Worker
import javafx.scene.web.WebErrorEvent
import javafx.scene.web.WebEvent
import javafx.scene.web.WebView

class ChatWebView {
    val webView: WebView = WebView()
    private val converter = MarkdownRenderer()
    private var requestCounter = 0
    private var onReadyCallback: (() -> Unit)? = null

    fun setOnReadyCallback(callback: (() -> Unit)?) {
        onReadyCallback = callback
    }

    init {
        Animations.setSmoothScrolling(webView)

        webView.engine.loadWorker.stateProperty().addListener { _, _, state ->
            if (state == Worker.State.SUCCEEDED) {
                webView.engine.executeScript(
                    "window.scrollTo(0, document.body.scrollHeight)",
                )
            }
        }

        webView.engine.setOnError { event: WebErrorEvent ->
            println("JS error: ${event.message}")
        }
    }

    fun setAlertHandler(handler: (String, String) -> Unit) {
        webView.engine.setOnAlert { event: WebEvent<String> ->
            val data = event.data!!
            // Alerts are split at the first colon only, so "RUN:sql:select a:b" yields ("sql",
            // "select a:b"). An alert without the prefix or the second colon is consumed without
            // reaching the handler.
            if (data.startsWith("RUN:")) {
                val payload = data.removePrefix("RUN:")
                val parts = payload.split(":", limit = 2)
                if (parts.size == 2) {
                    handler(parts[0], parts[1])
                }
            }
            event.consume()
        }
    }

    fun loadHtml(markdown: String) {
        // Each call stamps a number. If three calls queue before the FX thread runs, only the
        // third closure still matches the counter and renders.
        requestCounter++
        val currentRequest = requestCounter
        Platform.runLater {
            // only the most recent request gets rendered
            if (currentRequest == requestCounter) {
                webView.engine.loadContent(converter.render(markdown))
            }
        }
    }
}
