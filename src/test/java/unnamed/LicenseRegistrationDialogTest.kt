/*
 * Opens the real LicenseRegistrationDialog on a shown stage and lets each test pick a method and
 * fill the fields. It then presses Register, reads the single alert that appears, and checks the
 * licence settings afterwards. BeforeAll starts the JavaFX platform once, ignoring the
 * IllegalStateException thrown when it is already running. It disables implicit exit, so closing
 * test windows does not end the platform, and starts the licence server.
 */
package unnamed

import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.RadioButton
import javafx.scene.control.TextArea
import javafx.scene.control.TextField
import javafx.scene.layout.StackPane
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** The registration dialog under Xvfb: each way of registering ends in the refusal shown to the user. */
class LicenseRegistrationDialogTest {

    companion object {
        @JvmStatic
        @BeforeAll
        fun startFx() {
            if (System.getProperty("app.home") == null) System.setProperty("app.home", Files.createTempDirectory("license-ui").toString())
            LicenceServerStandIn.start()
            try {
                Platform.startup {}
            } catch (_: IllegalStateException) {
            }
            Platform.setImplicitExit(false)
        }
    }

    /**
     * Runs block on the FX thread and waits up to 10 seconds for its value. An exception from the
     * block surfaces as ExecutionException from get, and a hang surfaces as TimeoutException.
     */
    private fun <T> fx(block: () -> T): T {
        val result = CompletableFuture<T>()
        Platform.runLater { runCatching(block).fold(result::complete, result::completeExceptionally) }
        return result.get(10, TimeUnit.SECONDS)
    }

    /** Opens the dialog, lets [fill] choose the method and fill the fields, presses Register and returns the one alert's text. */
    private fun registerAndReadAlert(fill: (DialogPane) -> Unit): String {
        val dialog = fx { LicenseRegistrationDialog(Scene(StackPane(), 100.0, 100.0).also { Stage().apply { scene = it }.show() }) }
        // showDialog is posted without waiting for it; the loop below then polls isShowing until
        // the dialog is up.
        Platform.runLater { dialog.showDialog() }
        val deadline = System.currentTimeMillis() + 15_000
        while (!fx { dialog.isShowing }) Thread.sleep(50)
        // Windows already open before Register is pressed are recorded, so a newly shown alert can
        // be told apart from the dialog and earlier windows.
        val before = fx { Window.getWindows().toSet() }
        fx { fill(dialog.dialogPane) }
        Platform.runLater { (dialog.dialogPane.lookupButton(dialog.dialogPane.buttonTypes.first { it.text == "Register" }) as Button).fire() }
        var alerts = emptyList<DialogPane>()
        // Polls every 50 ms until a new, showing DialogPane appears or 15 seconds have passed
        // since the dialog was opened. The assertion then demands exactly one.
        while (alerts.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            alerts = fx { Window.getWindows().filter { it !in before && it.isShowing }.mapNotNull { it.scene?.root as? DialogPane } }
        }
        assertEquals(1, alerts.size, "one dialog for the error")
        val text = fx { alerts[0].contentText }
        // Presses OK on every new dialog so no alert is left open for the next test.
        fx { Window.getWindows().filter { it !in before }.forEach { (it.scene?.root as? DialogPane)?.lookupButton(ButtonType.OK)?.let { ok -> (ok as Button).fire() } } }
        // JavaFX ignores close on a dialog without a cancel-type button. ButtonType.CLOSE carries
        // CANCEL_CLOSE, so adding it lets close take effect.
        Platform.runLater { dialog.dialogPane.buttonTypes.add(ButtonType.CLOSE); dialog.close() }
        return text
    }

    /**
     * Matches the exact label text; first throws NoSuchElementException when no radio button has
     * it.
     */
    private fun DialogPane.radio(text: String) = lookupAll(".radio-button").map { it as RadioButton }.first { it.text == text }

    /**
     * The fields come in scene-graph order, which the tests rely on when they index them.
     */
    private fun DialogPane.textFields() = lookupAll(".text-field").filterIsInstance<TextField>()

    @Test
    fun licenceKeyIsRefusedWithTheProgramsMessageAndTheStateStays() {
        // The state is read before registering and compared afterwards, so a refused key must
        // leave it unchanged.
        val before = LicenseInfo.getLicenseState()
        val text = registerAndReadAlert { pane ->
            pane.radio("License Key").isSelected = true
            pane.textFields()[0].text = "someone@example.org"
            (pane.lookup(".text-area") as TextArea).text = "ID=K-1\nVALID_UNTIL_DATE=2030-01-01\nSEAT_NUMBER=1\nSIGNATURE=c2ln"
        }
        assertEquals("The license key is not valid.", text)
        assertEquals(before, LicenseInfo.getLicenseState())
        assertEquals(null, LicenseInfo.getLicenseKey())
    }

    @Test
    fun accountSignInShowsTheServersRefusal() {
        LicenseSettings.dbsAccountApiKey.clear()
        val text = registerAndReadAlert { pane ->
            pane.radio("Account").isSelected = true
            pane.textFields()[0].text = "someone@example.org"
        }
        assertEquals("No account is registered under this e-mail address.", text)
        assertEquals(null, LicenseSettings.dbsAccountApiKey.getValue())
    }

    @Test
    fun floatingLicenceRegistrationReportsItsServerOutOfReach() {
        // Binding port 0 and closing the socket at once yields a loopback port with nothing
        // listening on it.
        val port = java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        val text = registerAndReadAlert { pane ->
            pane.radio("Floating License Server").isSelected = true
            // The e-mail field is picked by its prompt text; the remaining fields are taken as
            // host, then port.
            val (emails, server) = pane.textFields().partition { it.promptText?.contains("e-mail") == true }
            emails.single().text = "someone@example.org"
            server[0].text = "127.0.0.1"
            server[1].text = port.toString()
        }
        assertEquals("failed to loan license from the Floating License Server", text)
        // The method stays stored as ON_PREMISE_FLS although the lease fails, so the test resets
        // it to NONE afterwards.
        assertEquals("ON_PREMISE_FLS", LicenseSettings.registrationMethod.getValue())
        LicenseSettings.registrationMethod.setValue("NONE")
    }
}
