package unnamed

import com.alravia.dbschema.tips.tips.QuickTour
import javafx.scene.Scene
import javafx.scene.control.ButtonBar
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyCodeCombination
import javafx.scene.web.WebView

typealias TipsWindow = QuickTourDialog

/**
 * Shows a guide (the quick tour or the tips) over the scene as soon as it is made: its HTML pages one at a
 * time, with Previous and Next.
 */
class QuickTourDialog(scene: Scene, private val tips: TipsContainer) : BaseDialog(scene.window) {
    private val pages = tips.pages()
    private val webView = WebView()
    private var page = 0

    init {
        rx.registerFlag("hasPrevious") { page > 0 }
        rx.registerFlag("hasNext") { page < pages.size - 1 }
        // counted for QuickTour.wasShownAtLeast / hasReachedEnd
        PreferenceStore.putInt("tour.${tips.key()}.shown", PreferenceStore.getInt("tour.${tips.key()}.shown") + 1)
        setOnHidden { PreferenceStore.putBoolean("tour.${tips.key()}.end", true) }
        showDialog()
    }

    override fun createContentPane() = webView.apply {
        title = rx.text(tips.key())
        setPrefSize(640.0, 420.0)
        showPage(0)
    }

    override fun createButtons() {
        addActionButton("previous", ButtonBar.ButtonData.BACK_PREVIOUS)
        addActionButton("next", ButtonBar.ButtonData.NEXT_FORWARD)
        addCloseButton()
    }

    @ActionBinding("hasPrevious")
    fun previous() = showPage(page - 1)

    @ActionBinding("hasNext")
    fun next() = showPage(page + 1)

    private fun showPage(index: Int) {
        page = index
        webView.engine.loadContent(HtmlDocumentBuilder.buildHtml(pages[page], ThemeManager.get().isDark))
    }

    override fun apply(): DialogResult = DialogResult.CLOSE

    companion object {
        /** F1 in the scene opens the quick tour. */
        @JvmStatic
        fun install(scene: Scene) {
            scene.accelerators[KeyCodeCombination(KeyCode.F1)] = Runnable { QuickTourDialog(scene, QuickTour(QuickTourType.QuickTour, true)) }
        }
    }
}
