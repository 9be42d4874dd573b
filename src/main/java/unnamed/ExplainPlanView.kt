/*
 * Shows an explain plan as a tree table of plan steps beside a read-only detail pane, with a
 * message-log bar above both. showPlan prepares the plan, installs a PlanTreeItem tree as the
 * table root and selects the first row. That selection fires the listener, which fills the detail
 * pane through formatDetails. The Dockable members place the view as a floatable tab on the bottom
 * side under the "Tools" leaf, titled by the constructor title or "Explain Plan".
 */
package unnamed

import javafx.beans.property.ReadOnlyObjectWrapper
import javafx.scene.Node
import javafx.scene.control.SplitPane
import javafx.scene.control.TextArea
import javafx.scene.control.TreeTableColumn
import javafx.scene.control.TreeTableView
import javafx.scene.layout.BorderPane
import javafx.scene.layout.HBox

class ExplainPlanView(private val title: String?) : BorderPane() , Dockable {
    private val logger: MessageLog = MessageLogImpl()

    private val planTable = TreeTableView<PlanNode>()
    private val detailArea = TextArea()
    private val splitPane: SplitPane

    private var ready = false

    private val operationColumn = TreeTableColumn<PlanNode, String?>("Operation")
    private val objectColumn = TreeTableColumn<PlanNode, String?>("Table / Index")
    private val costColumn = TreeTableColumn<PlanNode, String>("Cost")
    private val timelineColumn = TreeTableColumn<PlanNode, PlanNode?>("Timeline")

    init {
        detailArea.isEditable = false
        detailArea.isWrapText = true
        detailArea.prefRowCount = 6

        splitPane = SplitPane(planTable, detailArea)
        setupColumns()
        // Runs after the table is placed in the split pane, so the table starts with about 72% of
        // the width and the detail pane with the rest.
        splitPane.setDividerPositions(0.72)

        // A cleared selection gives a null item, and formatDetails turns that into empty text.
        planTable.selectionModel.selectedItemProperty().addListener { _, _, newValue ->
            detailArea.text = formatDetails(newValue?.value)
        }

        val logBar = HBox().apply {
            styleClass.add("tool-bar")
            children.addAll(logger)
        }
        top = logBar
        center = splitPane
    }

    /**
     * Both content and getView return this same instance, so docking shows the view itself.
     */
    override val content: Node
        get() = getView()


    private val view = this

    fun getView(): ExplainPlanView = view


    override val misc: Node
        get() {
            return AppContext.explainPlanIcon().createNode()
        }

    private val toolsLabel = "Tools"


    override val shouldOpenTab: Boolean
        get() = false

    override val leafId: String
        get() = toolsLabel

    override val tabSide = DockSide.BOTTOM

    @Suppress("SpellCheckingInspection")
    override val tabId: String
        get() = title ?: "Explain Plan"

    override val floatable: Boolean = true


    private fun setupColumns() {
        operationColumn.setCellValueFactory { features ->
            ReadOnlyObjectWrapper(features.value?.value?.operation)
        }
        objectColumn.setCellValueFactory { features ->
            ReadOnlyObjectWrapper(features.value?.value?.objectName)
        }
        costColumn.setCellValueFactory { features ->
            val cost = features.value?.value?.cost ?: 0.0
            // Costs of zero or below show as a blank cell: 0.0 gives "" and 12.5 gives "12.5".
            ReadOnlyObjectWrapper(if (cost > 0.0) cost.toString() else "")
        }
        // The whole PlanNode, not one field, is the cell value, so each ProgressBarCell receives
        // the full node.
        timelineColumn.setCellValueFactory { features ->
            ReadOnlyObjectWrapper(features.value?.value)
        }
        timelineColumn.setCellFactory {
            ProgressBarCell()
        }
        planTable.columns.setAll(operationColumn, objectColumn, costColumn, timelineColumn)
        planTable.columnResizePolicy = TreeTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN
    }

    /**
     * Lines for missing fields and for a cost of zero or below are skipped, but Step always
     * appears. For example, operation "SCAN", no type, no object, cost 0 and step 3 give
     * "Operation: SCAN\nStep: 3". The final trim drops the trailing newline.
     */
    private fun formatDetails(node: PlanNode?): String {
        if (node == null) {
            return ""
        }
        val builder = StringBuilder()
        node.operation?.let { builder.append("Operation: $it").append('\n') }
        node.type?.let { builder.append("Type: $it").append('\n') }
        node.objectName?.let { builder.append("Object: $it").append('\n') }
        if (node.cost > 0.0) {
            builder.append("Cost: ${node.cost}").append('\n')
        }
        builder.append("Step: ${node.step}").append('\n')
        return builder.toString().trim()
    }

    fun logMessage(message: String) {
        logger.message(message)
    }

    fun logError(message: String, throwable: Throwable) {
        logger.error(message, throwable)
    }

    fun showPlan(plan: ExplainPlan) {
        // prepare runs on the plan before the tree items are built from it.
        plan.prepare()
        planTable.root = PlanTreeItem(plan)
        // Row 0 is the root, since every PlanTreeItem starts expanded, and selecting it fills the
        // detail pane at once.
        planTable.selectionModel.select(0)
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }
}
