package unnamed

import javafx.application.Platform
import javafx.geometry.Insets
import java.util.concurrent.FutureTask
import javafx.scene.web.WebView
import java.util.Base64
import javafx.scene.web.WebErrorEvent

object Animations {
    /** Padding of card titles. */
    @JvmStatic
    fun titlePadding(): Insets = Insets(0.0, 0.0, 2.0, 0.0)

    /** Runs the block on the FX thread and waits for it; on the FX thread it runs at once. */
    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        if (Platform.isFxApplicationThread()) return block()
        val task = FutureTask { block() }
        Platform.runLater(task)
        task.get()
    }

    @JvmStatic
    fun runLater(block: Runnable) = Platform.runLater(block)

    /** Pages of the web view scroll smoothly. */
    @JvmStatic
    fun setSmoothScrolling(webView: WebView) {
        val css = Base64.getEncoder().encodeToString("html { scroll-behavior: smooth; }".toByteArray())
        webView.engine.userStyleSheetLocation = "data:text/css;charset=utf-8;base64,$css"
    }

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

    /** Stores the width of a data browser's column, under the column's storage key. */
    @JvmStatic
    fun saveColumnSettings(column: DbTableColumn) = PreferenceStore.put("browseWidth" + column.getStorageKey(), column.width)

    /** Gives the column its stored width (restore), or stores its width. */
    @JvmStatic
    fun <S, T> applyColumnSettings(table: DbTableView, column: DbTableColumn, columnDef: ColumnDef, restore: Boolean) {
        val key = "browseWidth" + column.getStorageKey()
        if (restore) PreferenceStore.getString(key)?.toDoubleOrNull()?.let { column.prefWidth = it } else saveColumnSettings(column)
    }

    /** Shortcut+C on a tree copies the text of its selected items, one a line. */
    @JvmStatic
    fun install(tree: javafx.scene.control.TreeView<String>, bundle: MessageBundle) {
        tree.selectionModel.selectionMode = javafx.scene.control.SelectionMode.MULTIPLE
        tree.setOnKeyPressed { e ->
            if (e.isShortcutDown && e.code == javafx.scene.input.KeyCode.C) {
                javafx.scene.input.Clipboard.getSystemClipboard().setContent(
                    javafx.scene.input.ClipboardContent().apply { putString(tree.selectionModel.selectedItems.joinToString("\n") { it.value }) })
                e.consume()
            }
        }
    }
}
