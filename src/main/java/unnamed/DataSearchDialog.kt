/*
 * Runs a text search over one chosen schema of the project's database and shows the results. The
 * text field and option boxes become an ExportOptions, which search() hands to a DataSearchTask on
 * a background thread. The task passes each table summary through a callback into the tables list,
 * and its message drives the status label while it runs. Selecting a summary loads that table's
 * matched rows into the RecordSource below. The idle flag keeps Search disabled until the task
 * stops.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import javafx.geometry.Orientation
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.control.SplitPane
import javafx.scene.control.TextField
import javafx.scene.layout.HBox
import javafx.scene.layout.VBox

/**
 * Search Data: looks for a text in every table of a schema of the project's database (DataSearchTask)
 * and lists the tables where it occurs; the rows it matched in the selected table show below.
 */
class DataSearchDialog(private val workspace: Workspace2) : BaseDialog(workspace.window) {

    private val text = TextField().apply { promptText = rx.text("text.prompt"); prefColumnCount = 20 }
    private val schema = ComboBox<String>().apply {
        items.setAll(workspace.project().schemas.map { it.name })
        selectionModel.selectFirst()
    }
    private val dbms = Dbms.get(workspace.project().dbId)
    private val matchCase = CheckBox(rx.text("matchCase"))
    /**
     * Regex and whole-word matching are offered only when SearchSupport allows them for the
     * project's DBMS. Otherwise their boxes stay disabled, and false is passed for those options.
     */
    private val regex = CheckBox(rx.text("regex")).apply { isDisable = !SearchSupport.usesRegex(dbms) }
    private val wholeWord = CheckBox(rx.text("wholeWord")).apply { isDisable = !SearchSupport.usesWholeWord(dbms) }
    private val longText = CheckBox(rx.text("longText"))
    private val numbers = CheckBox(rx.text("numbers"))
    private val status = Label()
    private val tables = ListView<SearchTableSummary>().apply { id = "searchTables" }
    private val rows = RecordSource()
    private var task: DataSearchTask? = null

    init {
        // Search is enabled when no task exists or the last one has stopped. The check isRunning
        // != true counts a null task as idle.
        rx.registerFlag("idle") { task?.isRunning != true }
        tables.setCellFactory {
            object : ListCell<SearchTableSummary>() {
                override fun updateItem(item: SearchTableSummary?, empty: Boolean) {
                    super.updateItem(item, empty)
                    text = when {
                        empty || item == null -> null
                        // A table the search could not read shows its qualified name with the
                        // error message instead of a match count.
                        item.hasError -> item.qualifiedTableName + ": " + item.errorMessage
                        else -> rx.getString("found.text", item.qualifiedTableName, item.matchCount.toString())
                    }
                }
            }
        }
        tables.selectionModel.selectedItemProperty().addListener { _, _, item ->
            rows.clear()
            // Each selection change empties the rows first, so a cleared selection or a table with
            // an error leaves the lower pane blank.
            if (item != null && !item.hasError) rows.showResult(item.tableResult.result)
        }
    }

    override fun createContentPane() = VBox(8.0,
        HBox(8.0, text, schema), HBox(12.0, matchCase, regex, wholeWord, longText, numbers), status,
        SplitPane(tables, rows).apply { orientation = Orientation.VERTICAL; prefHeight = 420.0; prefWidth = 640.0 })

    override fun createButtons() {
        addActionButton("search")
        addCloseButton()
    }

    @ActionBinding(enabledFlag = "idle")
    fun search() {
        val word = text.text.orEmpty()
        // A blank text starts no search and keeps the previous results on screen.
        if (word.isBlank()) return
        tables.items.clear()
        rows.clear()
        // The selected schema becomes a one-element list, or an empty list when the combo has no
        // selection.
        val options = ExportOptions(word, listOfNotNull(schema.value), matchCase = matchCase.isSelected, regex = regex.isSelected, wholeWord = wholeWord.isSelected,
            includeNumeric = numbers.isSelected, includeBlobs = longText.isSelected)
        val task = DataSearchTask(workspace.project(), checkNotNull(workspace.connector), options) { tables.items.add(it) }
        this.task = task
        // The status follows the task's messages while it runs. Both handlers unbind it before
        // writing, because a bound text property rejects a direct set.
        status.textProperty().bind(task.messageProperty())
        // Each change of the running state refreshes the dialog, so the idle flag re-enables
        // Search when the task ends.
        task.runningProperty().addListener { _, _, _ -> rx.refresh() }
        task.setOnSucceeded {
            status.textProperty().unbind()
            if (tables.items.isEmpty()) status.text = rx.getString("notFound.text", word, schema.value)
            else tables.selectionModel.selectFirst()
        }
        task.setOnFailed {
            status.textProperty().unbind()
            status.text = workspace.connector?.getPlainMessageAndAdvice(task.exception) ?: task.exception.toString()
        }
        // As a daemon thread, the search does not keep the application running on its own.
        Thread(task, "Search Data").apply { isDaemon = true }.start()
    }

    override fun apply(): DialogResult = DialogResult.CLOSE
}
