package unnamed

import com.alravia.dbschema.dbms.DbmsSetting
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.VirtualForeignKeySuggestion
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.ListView
import javafx.scene.control.cell.CheckBoxListCell
import javafx.scene.layout.BorderPane
import javafx.scene.layout.HBox
import javafx.stage.Stage
import org.apache.logging.log4j.LogManager

/**
 * The window of the foreign keys found in the joins of the statements the database executed (listed by
 * the DBMS setting listExecutedSelects): the chosen ones are added to the project as virtual foreign keys.
 */
class ReverseEngineerView(val workspace: Workspace2) : BorderPane() {

    val rx = MessageBundle(ReverseEngineerView::class, this)
    private val notification = Label()
    private val list = ListView<VirtualForeignKeySuggestion>()

    init {
        list.setCellFactory(CheckBoxListCell.forListView { it.selected })
        top = notification
        center = list
        bottom = HBox(8.0, Button(rx.text("addKeys")).apply { setOnAction { addKeys() } }).apply { styleClass.add("button-bar") }
        notification.isVisible = false
        Stage().apply {
            title = rx.text("title")
            initOwner(workspace.window)
            scene = Scene(this@ReverseEngineerView, 560.0, 380.0).apply { stylesheets.addAll(ThemeManager.get().stylesheets()) }
        }
    }

    /** Reads the executed statements of the project's database in the background and lists the foreign keys their joins imply. */
    fun detect() {
        val connector = checkNotNull(workspace.connector())
        (scene.window as Stage).show()
        rx.runTask(VirtualKeyDetectionTask(connector, DbmsSetting(connector.dbId, "listExecutedSelects").getTemplate(), this))
    }

    fun showNotificationPane(text: String) {
        notification.text = text
        notification.isVisible = true
    }

    /** Adds the chosen suggestions to the project and draws them in the open diagrams (a new diagram when none is open). */
    fun addKeys() {
        val added = list.items.filter { it.selected.get() }.mapNotNull { it.addTo(workspace.project()) }
        list.items.removeIf { it.selected.get() }
        workspace.refreshTree()
        val views = workspace.getLayout().findNodes(DiagramView::class.java)
        if (views.isEmpty()) workspace.newDiagram()
        views.forEach { DrawingRouter.route(it.diagram); it.view.paint() }
        showNotificationPane(rx.getString("added", added.size.toString()))
    }

    companion object {
        private val LOG = LogWrapper(LogManager.getLogger(ReverseEngineerView::class.java))

        @JvmStatic
        fun logger(): LogWrapper = LOG

        @JvmStatic
        fun showSuggestions(view: ReverseEngineerView, suggestions: List<VirtualForeignKeySuggestion>) {
            view.list.items.setAll(suggestions)
        }
    }
}

/** The catalogs (databases) of the connection's server. */
val Connector?.catalogNames: List<String>
    get() = checkNotNull(this).connect().use { c -> c.metaData.catalogs.use { rs -> buildList { while (rs.next()) add(rs.getString(1)) } } }

/** The rows are in: the result set kept for paging is closed. */
fun QueryResult.load() = release()

fun Workspace2.refresh() = refreshTree()

/** The actions' state after a run that failed. */
fun MessageBundle.reset() = refresh()
