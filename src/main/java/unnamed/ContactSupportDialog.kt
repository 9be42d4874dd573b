package unnamed

import javafx.scene.control.TextArea
import javafx.scene.layout.VBox
import javafx.stage.Window

/**
 * How to reach technical support: the support page and a message to copy into the request, with
 * the log file's place when attachLogs is set.
 */
class ContactSupportDialog @JvmOverloads constructor(
    owner: Window?,
    private val subject: String? = null,
    private val text: String? = null,
    private val attachLogs: Boolean = false
) : BaseDialog(owner) {

    override fun createContentPane() = VBox(10.0,
        rx.createLabel("info"),
        TextArea(listOfNotNull(subject, text, if (attachLogs) rx.getString("logs", LogsViewer.logFile().toString()) else null).joinToString("\n\n")).apply {
            prefRowCount = 8
            isWrapText = true
        },
        rx.createHyperlink("supportPage"))

    @ActionBinding
    fun supportPage() = BrowserLauncher.openUrl(dialogPane.scene, rx.getString("supportPage.url"))

    override fun createButtons() = addCloseButton()

    override fun apply(): DialogResult = DialogResult.CLOSE
}
