/*
 * Non-modal dialog that lists the launch configurations found in the data directory's dbms folder
 * as a tree grouped by group name. Each config row has Start and Stop buttons, and compose configs
 * also get a Logs button. Every button runs its work on a new daemon thread kept in a shared list.
 * Runner output lines reach the log area through Platform.runLater, so text is appended on the FX
 * thread. Hiding the dialog interrupts and forgets all recorded threads. Tree items hold either a
 * String group name or a LaunchConfig, and the cell classes tell them apart by type.
 */
package unnamed

import javafx.application.Platform
import javafx.beans.property.ReadOnlyObjectWrapper
import javafx.beans.value.ObservableValue
import javafx.event.ActionEvent
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.DialogEvent
import javafx.scene.control.TextArea
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeTableCell
import javafx.scene.control.TreeTableColumn
import javafx.scene.control.TreeTableView
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.stage.Modality
import javafx.stage.Window

class DriverDialog(window: Window) : ResultDialog(window, Modality.NONE) {

    private val treeView = TreeTableView<Any>()
    private val logArea = TextArea()
    /**
     * Scanned once per dialog instance, at construction; buildTree reads this list.
     */
    private val drivers = LaunchDirScanner.listLaunchConfigs(AppPaths.dataDirectory().resolve("dbms"))
    /**
     * Worker threads started from the action buttons. Both startThread and interruptThreads lock
     * on this list before touching it. Finished threads stay in it until the dialog hides.
     */
    private val threads = mutableListOf<Thread>()

    override fun createContentPane(): Node {
        setFixedSize(treeView, 800.0, 400.0)
        setFixedSize(logArea, 800.0, 200.0)
        logArea.isEditable = false
        logArea.styleClass.add("mono")

        buildTree()

        // The Name and Actions columns pass the raw tree item value through, leaving each cell to
        // decide by type what to show.
        val nameColumn = TreeTableColumn<Any, Any>("Name").apply {
            setCellValueFactory { features -> nameCellValue(features) }
            setCellFactory { createNameCell(it) }
        }
        val statusColumn = TreeTableColumn<Any, Any>("Status").apply {
            setCellValueFactory { features -> statusCellValue(features) }
        }
        val actionColumn = TreeTableColumn<Any, Any>("Actions").apply {
            setCellValueFactory { features -> actionsCellValue(features) }
            // this@DriverDialog is needed because inside apply the receiver is the column, and the
            // actions cell calls back into the dialog to build its buttons.
            setCellFactory { createActionsCell(this@DriverDialog, it) }
        }

        treeView.columns.addAll(nameColumn, statusColumn, actionColumn)
        // Columns share the fixed tree width, and leftover space goes to the last column, Actions.
        treeView.columnResizePolicy = TreeTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN
        VBox.setVgrow(treeView, Priority.ALWAYS)

        return VBox().apply {
            withVBoxSpacing()
            VBox.setVgrow(logArea, Priority.SOMETIMES)
            children.addAll(treeView, logArea)
        }
    }

    /**
     * Groups keep first-seen order in the LinkedHashMap, but are then sorted by group name.
     * Configs within a group are sorted by name, descending.
     */
    private fun buildTree() {
        val root = TreeItem<Any>().apply {
            isExpanded = true
        }
        // A config whose group name has already been seen joins that bucket instead of creating a
        // second group node.
        val groups = linkedMapOf<String, MutableList<LaunchConfig>>()
        for (driver in drivers) {
            val groupName = driver.group
            var bucket = groups[groupName]
            if (bucket == null) {
                bucket = mutableListOf()
                groups[groupName] = bucket
            }
            bucket.add(driver)
        }
        for ((groupName, configList) in groups.entries.sortedWith(groupComparator)) {
            val groupItem = TreeItem<Any>(groupName).apply {
                isExpanded = true
            }
            // Each leaf's value is the LaunchConfig itself, which DriverNameCell and
            // DriverActionsCell detect by type.
            for (config in configList.sortedWith(configComparator)) {
                val configItem = TreeItem<Any>(config)
                groupItem.children.add(configItem)
            }
            root.children.add(groupItem)
        }
        treeView.root = root
        // With the empty root hidden, each group becomes a top-level row.
        treeView.isShowRoot = false
    }

    /**
     * Builds a new button bar on every call. The actions cell calls it on each updateItem for a
     * config row, so buttons are recreated whenever a cell is reused or refreshed.
     */
    private fun createActionButtons(config: LaunchConfig): HBox {
        val startButton = Button("Start").apply {
            graphic = Icons.startIcon().graphic(CssStyles.startStyle())
            setOnAction { event -> onStartClicked(this@DriverDialog, config, event) }
        }
        val stopButton = Button("Stop").apply {
            graphic = Icons.stopIcon().graphic(CssStyles.stopStyle())
            setOnAction { event -> onStopClicked(this@DriverDialog, config, event) }
        }
        val buttonBar = HBox().apply {
            withSpacing()
            children.addAll(startButton, stopButton)
        }
        // Only ComposeConfig rows get the Logs button; other configs show just Start and Stop.
        if (config is ComposeConfig) {
            val logsButton = Button("Logs").apply {
                graphic = Icons.logsIcon().graphic(CssStyles.logsStyle())
                setOnAction { event -> onLogsClicked(this@DriverDialog, config, event) }
            }
            buttonBar.children.add(logsButton)
        }
        return buttonBar
    }

    /**
     * Called from worker threads. The append itself is deferred to the FX application thread,
     * which owns the TextArea.
     */
    private fun appendLog(text: String) {
        Platform.runLater {
            appendText(this, text)
        }
    }

    /**
     * As a daemon, a runner still working does not keep the JVM alive on exit. The thread is
     * recorded before start so interruptThreads can reach it even if it begins at once.
     */
    private fun startThread(action: () -> Unit) {
        val thread = Thread { runSafely(action, this) }
        thread.isDaemon = true
        synchronized(threads) {
            threads.add(thread)
        }
        thread.start()
    }

    override fun createButtons() {
        addCloseButton()
    }

    /**
     * Closing is the only result, and there is nothing to apply.
     */
    override fun apply(): DialogResult = DialogResult.CLOSE

    private class DriverNameCell : TreeTableCell<Any, Any>() {
        override fun updateItem(item: Any?, empty: Boolean) {
            super.updateItem(item, empty)
            // Cells are reused, so both text and graphic are cleared for empty rows to drop the
            // previous row's content.
            if (empty || item == null) {
                graphic = null
                text = null
            } else {
                graphic = null
                if (item is LaunchConfig) {
                    // Config rows show the config's name, group rows their name via toString().
                    text = item.name
                } else {
                    text = item.toString()
                }
            }
        }
    }

    private class DriverActionsCell(
        private val owner: DriverDialog
    ) : TreeTableCell<Any, Any>() {
        override fun updateItem(item: Any?, empty: Boolean) {
            super.updateItem(item, empty)
            // Group rows hold a String, so they land here and get no buttons.
            if (empty || item == null || item !is LaunchConfig) {
                graphic = null
                text = null
            } else {
                text = null
                graphic = owner.createActionButtons(item)
            }
        }
    }

    /**
     * Reverse of natural order: names "a" and "b" sort as "b", "a". Only valid for LaunchConfig
     * items; any other type throws ClassCastException.
     */
    private class DescendingMessageComparator : Comparator<Any> {
        override fun compare(o1: Any?, o2: Any?): Int {
            val a = o1 as LaunchConfig
            val b = o2 as LaunchConfig
            return b.name.compareTo(a.name)
        }
    }

    private class GroupComparator : Comparator<Map.Entry<String, MutableList<LaunchConfig>>> {
        override fun compare(o1: Map.Entry<String, MutableList<LaunchConfig>>?, o2: Map.Entry<String, MutableList<LaunchConfig>>?): Int {
            // Plain String ordering on the group key, so uppercase names sort before lowercase
            // ones; for example "Z" comes before "a".
            return o1!!.key.compareTo(o2!!.key)
        }
    }

    private companion object {
        fun nameCellValue(features: TreeTableColumn.CellDataFeatures<Any, Any>): ObservableValue<Any> {
            // features.value is the TreeItem, and its value is either the String group name or the
            // LaunchConfig.
            return ReadOnlyObjectWrapper(features.value.value)
        }

        fun createNameCell(column: TreeTableColumn<Any, Any>): TreeTableCell<Any, Any> {
            return DriverNameCell()
        }

        fun statusCellValue(features: TreeTableColumn.CellDataFeatures<Any, Any>): ObservableValue<Any> {
            val item = features.value.value
            val status = if (item is LaunchConfig) "" else ""
            return ReadOnlyObjectWrapper(status)
        }

        fun actionsCellValue(features: TreeTableColumn.CellDataFeatures<Any, Any>): ObservableValue<Any> {
            return ReadOnlyObjectWrapper(features.value.value)
        }

        fun createActionsCell(owner: DriverDialog, column: TreeTableColumn<Any, Any>): TreeTableCell<Any, Any> {
            return DriverActionsCell(owner)
        }

        fun onStartClicked(owner: DriverDialog, config: LaunchConfig, event: ActionEvent) {
            owner.startThread { startDriver(config, owner) }
        }

        fun onStopClicked(owner: DriverDialog, config: LaunchConfig, event: ActionEvent) {
            owner.startThread { stopDriver(config, owner) }
        }

        fun onLogsClicked(owner: DriverDialog, config: LaunchConfig, event: ActionEvent) {
            owner.startThread { showLogsFor(config, owner) }
        }

        /**
         * Start, Stop and Logs each build a fresh LaunchRunner, so no runner instance is shared
         * between clicks. Every output line goes to the log area via appendLog.
         */
        fun startDriver(config: LaunchConfig, owner: DriverDialog) {
            val runner = LaunchRunner(config) { line -> appendStartLine(owner, line) }
            runner.start()
        }

        fun appendStartLine(owner: DriverDialog, text: String) {
            owner.appendLog(text)
        }

        fun stopDriver(config: LaunchConfig, owner: DriverDialog) {
            val runner = LaunchRunner(config) { line -> appendStopLine(owner, line) }
            runner.stop()
        }

        fun appendStopLine(owner: DriverDialog, text: String) {
            owner.appendLog(text)
        }

        fun showLogsFor(config: LaunchConfig, owner: DriverDialog) {
            val runner = LaunchRunner(config) { line -> appendLogsLine(owner, line) }
            runner.showLogs()
        }

        fun appendLogsLine(owner: DriverDialog, text: String) {
            owner.appendLog(text)
        }

        fun appendText(owner: DriverDialog, text: String) {
            owner.logArea.appendText(text)
        }

        /**
         * Runs on the worker thread. An interrupt, such as the one sent when the dialog hides,
         * restores the thread's interrupt flag instead of being logged. Any other exception is
         * written to the log area with its stack trace.
         */
        fun runSafely(action: () -> Unit, owner: DriverDialog) {
            try {
                action()
            } catch (_: InterruptedException) {
                Thread.currentThread().interrupt()
            } catch (e: Exception) {
                owner.appendLog("ERROR (${e.stackTraceToString()}\n")
            }
        }

        /**
         * Created once with the companion and shared by every buildTree call.
         */
        val configComparator = DescendingMessageComparator()
        val groupComparator = GroupComparator()

        // Stops every worker thread still running when the dialog is hidden
        fun interruptThreads(owner: DriverDialog, event: DialogEvent) {
            synchronized(owner.threads) {
                for (thread in owner.threads) {
                    thread.interrupt()
                }
                // Clearing drops references to the interrupted threads, so a reopened dialog
                // starts with an empty list.
                owner.threads.clear()
            }
        }
    }

    init {
        initModality(Modality.NONE)
        // Registered at construction so that every hide of the dialog interrupts the workers.
        setOnHiding { event -> interruptThreads(this, event) }
    }
}
