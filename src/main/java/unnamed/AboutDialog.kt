/*
 * Shows the program's title and its build number with the commit hash, and offers only a Close
 * button.
 */
package unnamed

import javafx.scene.Node
import javafx.scene.control.Label
import javafx.scene.layout.VBox
import javafx.stage.Window

/** The program's name, version and build. */
class AboutDialog(owner: Window?) : BaseDialog(owner) {

    /**
     * The build line passes the build number as text and the commit hash to the "build" message of
     * rx.
     */
    override fun createContentPane(): Node = VBox(10.0,
        Label(appTitle()).addStyles("font-2xl"),
        Label(GitBuildInfoLoader.buildInfo.let { rx.getString("build", it.buildNumber.toString(), it.commitHash) }).addStyles("text-muted"))

    override fun createButtons() = addCloseButton()

    /**
     * Nothing is edited here, so applying just closes.
     */
    override fun apply(): DialogResult = DialogResult.CLOSE

    companion object {
        private val texts = ConfigLoader(AboutDialog::class)

        /**
         * Reads "appTitle" from the texts loaded for AboutDialog. It is static so Java callers can
         * reach it.
         */
        @JvmStatic
        fun appTitle(): String = texts.getMessage("appTitle")
    }
}
