package unnamed

import java.io.File
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javafx.beans.property.ReadOnlyObjectWrapper
import javafx.scene.Scene
import javafx.scene.control.TableCell
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeView
import javafx.scene.layout.BorderPane
import javafx.stage.Stage
import javafx.stage.Window
import org.eclipse.jgit.lib.Constants
import org.eclipse.jgit.revplot.PlotCommit
import org.eclipse.jgit.revplot.PlotCommitList
import org.eclipse.jgit.revplot.PlotLane
import org.eclipse.jgit.revplot.PlotWalk
import org.eclipse.jgit.storage.file.FileRepositoryBuilder

/**
 * The Git history of the repository that holds a folder: the working tree and revision rows on the
 * left, the commits (graph, summary, author) newest first on the right.
 */
class HistoryView(val folder: File) : BorderPane() {
    val rx = MessageBundle(HistoryView::class, this)
    private val plotRenderer = PlotRenderer()
    val commits = TableView<PlotCommit<PlotLane>>()
    private val rows = TreeView(TreeItem("")).apply { isShowRoot = false }

    init {
        commits.columns.addAll(
            column("graph", 120.0) { GraphCell(this) },
            column("summary", 460.0) { SummaryCell(this) },
            column("author", 160.0) { AuthorCell() })
        val treeRows = listOf(WorkingTreeItem(this), RevisionItem(this))
        rows.root.children.addAll(treeRows)
        rows.selectionModel.selectedItemProperty().addListener { _, _, row -> (row as? TreeRow)?.refresh() }
        rows.selectionModel.select(treeRows.first { it.selectedAtStart })
        left = rows.apply { prefWidth = 160.0 }
        center = commits
        load()
    }

    private fun column(key: String, width: Double, cell: () -> TableCell<*, *>) = TableColumn<PlotCommit<PlotLane>, PlotCommit<PlotLane>>(rx.text(key)).apply {
        prefWidth = width
        setCellValueFactory { ReadOnlyObjectWrapper(it.value) }
        @Suppress("UNCHECKED_CAST")
        setCellFactory { cell() as TableCell<PlotCommit<PlotLane>, PlotCommit<PlotLane>> }
    }

    /** Reads the commits reachable from HEAD, laid out in lanes; a folder outside any repository fails. */
    fun load() {
        val builder = FileRepositoryBuilder().findGitDir(folder)
        requireNotNull(builder.gitDir) { rx.getString("noRepository", folder.path) }
        builder.build().use { repository ->
            PlotWalk(repository).use { walk ->
                val list = PlotCommitList<PlotLane>()
                repository.resolve(Constants.HEAD)?.let { head ->
                    walk.markStart(walk.parseCommit(head))
                    list.source(walk)
                    list.fillTo(Int.MAX_VALUE)
                }
                commits.items.setAll(list)
            }
        }
    }

    /** The summary column's text: the date and the first line of the message. */
    fun formatCommit(commit: PlotCommit<*>): String =
        DATE.format(commit.authorIdent.whenAsInstant.atZone(ZoneId.systemDefault())) + "  " + commit.shortMessage

    companion object {
        private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        @JvmStatic
        fun getPlotRenderer(view: HistoryView): PlotRenderer = view.plotRenderer

        /** Shows the history of the folder in a window of its own. */
        @JvmStatic
        fun open(owner: Window?, folder: File): HistoryView = HistoryView(folder).also { view ->
            Stage().apply {
                owner?.let { initOwner(it) }
                title = view.rx.getString("title", folder.path)
                scene = Scene(view, 900.0, 520.0).apply { stylesheets.addAll(ThemeManager.get().stylesheets()) }
                show()
            }
        }
    }
}
