/*
 * Dialog that collects the choices for opening a SQL file: target DBMS, whether to open a file,
 * which file and charset, and whether to parse it. Setting the file combo value, by typing,
 * picking a recent entry or using chooseFile, runs charset detection, which preselects the charset
 * combo. Toggling the open checkbox refreshes the rx flags and the enabled state of the file
 * controls. apply stores a SqlFileResult in result, and the result converter returns it only for
 * OK.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import javafx.scene.Node
import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.stage.Window
import org.mozilla.universalchardet.UniversalDetector
import java.io.File
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException

class OpenSqlFileDialog(parent: Window, rdbms: String? = null, openChecked: Boolean = true): BaseDialog(parent) {

    private val fileCombo: ComboBox<String?> = ComboBox()
    private val charsetCombo: ComboBox<java.nio.charset.Charset> = ComboBox()
    private val dbmsCombo: ComboBox<String> = ComboBox()
    private val parseBox: CheckBox
    private val openFileBox: CheckBox
    private val fileLabel: Label
    private val charsetLabel: Label
    private val recentFiles: RecentFiles = RecentFiles("SQLEditor")

    init {
        if ( isPro() ) { rx.setFlag("pro") }

        dbmsCombo.isEditable = false
        dbmsCombo.configureCombo()
        dbmsCombo.items.addAll(Dbms.allNames())
        // A caller-supplied rdbms wins and locks the combo. Otherwise the ParseRdbms preference is
        // used, with MySql as the default.
        dbmsCombo.value = rdbms
            ?: Preferences.get("ParseRdbms", "MySql")
        if (rdbms != null) {
            dbmsCombo.isDisable = true
        }
        parseBox = rx.createCheckBox("parseCheckBox", true)
        openFileBox = rx.createCheckBox("openFileCheckBox", openChecked)

        fileLabel = rx.createLabel("fileLabel")
        charsetLabel = rx.createLabel("charsetLabel")

        // chooseFile is bound to this flag through @EnabledByFlag, so the browse button follows
        // the checkbox once updateFlags runs.
        rx.addFlag("flagOpenSqlFile") { openFileBox.isSelected }
        openFileBox.selectedProperty().addListener { _, _, _ -> onOpenFileToggled() }

        // Every charset the JVM offers is listed, and UTF-8 is preselected until detection picks
        // another.
        charsetCombo.items.addAll(Charset.availableCharsets().values)
        charsetCombo.value = Charsets.UTF_8

        for (recent in recentFiles.list()) {
            fileCombo.items.add((recent as RecentFile).file().absolutePath)
        }
        fileCombo.valueProperty().addListener { _, oldValue, newValue -> onFileChanged(oldValue, newValue) }
        // Runs once so that the initial enabled state matches openChecked.
        refreshControls()
        fileCombo.isEditable = true
        fileCombo.maxWidth = Double.MAX_VALUE
        HBox.setHgrow(fileCombo, Priority.ALWAYS)

        setResultConverter { resultOf(it) }
    }

    private fun isPro(): Boolean {
        return LicenseInfo.getLicenseHolder().allowed
    }

    fun refreshControls() {
        fileLabel.isDisable = !openFileBox.isSelected
        charsetLabel.isDisable = !openFileBox.isSelected
        fileCombo.isDisable = !openFileBox.isSelected
        charsetCombo.isDisable = !openFileBox.isSelected
        // Parsing stays disabled without a pro license, even when a file is to be opened.
        parseBox.isDisable = !openFileBox.isSelected || !isPro()
    }

    override fun createContentPane(): Node {
        val pane = GridPane()
        pane.withGaps()
        pane.withInsets()
        return pane.withColumns(-2, -1)
            .addCell(rx.createLabel("dbmsLabel"), "0,0,r,c")
            .addCell(dbmsCombo, "1,0,l,c")
            .addCell(openFileBox, "1,1,l,c")
            .addCell(fileLabel, "0,2,r,c")
            .addCell(
                HBox().withTightSpacing().addNodes(
                    fileCombo,
                    rx.createButton("chooseFile")
                ), "1,2,f,c"
            )
            .addCell(charsetLabel, "0,3,r,c")
            .addCell(charsetCombo, "1,3,l,c")
            .addCell(parseBox, "1,4,l,c")
    }

    override fun createButtons() {
        addOkButton()
        addCancelButton()
    }

    @EnabledByFlag(flag = "flagOpenSqlFile")
    fun chooseFile() {
        val scene = DialogUtils.sceneOf(this)
        val choseFileTitle = rx.text("chooseFileTitle.text")
        val chosen = FileDialogs.showFileDialog(scene, choseFileTitle, DialogMode.open, arrayOf(FileType.ALL, FileType.SQL, FileType.GROOVY, FileType.TXT))
        if (chosen != null) {
            fileCombo.value = chosen.absolutePath
            // Only files picked through the chooser are added to the recent list; typed paths are
            // not.
            recentFiles.add(chosen)
        }
    }

    private fun OpenSqlFileDialog.onFileChanged(oldValue: String?, newValue: String?) {
        // A null value returns early. Missing paths and directories leave the charset selection
        // unchanged.
        val file = File(newValue ?: return)
        if ( file.exists() && file.isFile ) {
            val name = UniversalDetector.detectCharset(file)
            // When detection finds nothing, the current charset stays selected.
            if( name != null) {
                try {
                    charsetCombo.selectionModel.select(Charset.forName(name))
                } catch (e: UnsupportedCharsetException) {
                    rx.showError(DialogUtils.sceneOf(this), e)
                    charsetCombo.selectionModel.select(Charsets.UTF_8)
                }
            }

        }
    }

    private fun OpenSqlFileDialog.onOpenFileToggled() {
        rx.updateFlags()
        refreshControls()
    }

    private fun resultOf(it: ButtonType?): SqlFileResult? {
        // Cancel or closing the dialog yields null. The cast relies on apply having set result.
        return if (it?.buttonData == ButtonBar.ButtonData.OK_DONE) result as SqlFileResult? else null
    }

    override fun apply(): DialogResult {
        val selectedText = fileCombo.value
        // An empty or blank path means no file.
        val selectedFile: File? = if (selectedText.isNullOrBlank()) null else File(fileCombo.value)
        val rdbms: String = dbmsCombo.value
        val charSet: Charset = charsetCombo.value
        // The license is checked again here, so a checked parse box still yields false without
        // pro.
        result = SqlFileResult(rdbms, selectedFile, charSet, parseBox.isSelected && isPro())
        return DialogResult.CLOSE
    }
}
