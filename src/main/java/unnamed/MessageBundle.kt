package unnamed

import javafx.application.Platform
import javafx.beans.property.SimpleBooleanProperty
import javafx.concurrent.Task
import javafx.concurrent.Worker
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.control.Button
import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckMenuItem
import javafx.scene.control.Hyperlink
import javafx.scene.control.Label
import javafx.scene.control.Menu
import javafx.scene.control.MenuItem
import javafx.scene.control.RadioMenuItem
import javafx.scene.control.SeparatorMenuItem
import javafx.scene.input.KeyCombination
import javafx.util.Duration
import org.apache.logging.log4j.LogManager
import org.controlsfx.control.Notifications
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlin.reflect.KClass

typealias ActionBundle = MessageBundle

/**
 * The texts of one class (`<Class>.properties`, see ConfigLoader) and the actions of its owner: every
 * method annotated with @ActionBinding is an action named after the method. Controls built from a key
 * take their text from `<key>.text` (or `<key>`), their icon from `<key>.icon`, and run the action of
 * the same name; a key ending in `$` names a card of that action with its own texts.
 */
class MessageBundle(kClass: KClass<*>, private val owner: Any) : ConfigLoader(kClass) {

    private class BoundAction(val method: Method, val binding: ActionBinding) {
        val enabled = SimpleBooleanProperty(true)
        val selected = SimpleBooleanProperty(false)
    }

    private val flags = mutableMapOf<String, () -> Boolean>()
    private val actions: Map<String, BoundAction> = owner.javaClass.methods
        .filter { it.isAnnotationPresent(ActionBinding::class.java) || it.isAnnotationPresent(EnabledByFlag::class.java) }
        .associate { it.name to BoundAction(it, it.getAnnotation(ActionBinding::class.java) ?: ActionBinding(enabledFlag = it.getAnnotation(EnabledByFlag::class.java).flag)) }
    private val progressRows = mutableListOf<ProgressRow>()

    /** A dialog opened from this bundle's owner gets its title from the bundle's text [key]. */
    fun register(key: String, dialog: BaseDialog) {
        dialog.title = text(key)
    }

    fun registerFlag(name: String, condition: () -> Boolean) {
        flags[name] = condition
    }

    /**
     * Re-evaluates the flags of every action, which enables and checks their controls.
     */
    fun refresh() {
        for (action in actions.values) {
            action.enabled.set(isSet(action.binding.enabledFlag, true))
            action.selected.set(isSet(action.binding.selectedFlag, false))
        }
    }

    fun updateActions() = refresh()

    fun updateFlags() = refresh()

    fun bindActions() = refresh()
    fun updateState() = refresh()

    fun addFlag(name: String, condition: () -> Boolean) = registerFlag(name, condition)

    /** A flag that is always set. */
    fun setFlag(name: String) = registerFlag(name) { true }

    fun createCheckBox(key: String, selected: Boolean): javafx.scene.control.CheckBox = javafx.scene.control.CheckBox(text(key)).apply { isSelected = selected }

    /** The scene of the owner (a scene, or a node shown in one). */
    fun getScene(): Scene? = owner as? Scene ?: (owner as? Node)?.scene

    private fun isSet(flag: String, default: Boolean): Boolean {
        if (flag.isEmpty()) return default
        val condition = flags[flag] ?: return default
        return try {
            condition()
        } catch (e: Exception) {
            logger.warn(e) { "Flag $flag failed" }
            false
        }
    }

    /** The text of a control: `<key>.text`, else `<key>`, else the key itself. */
    fun text(key: String): String = substitutePlaceholders("$key.text") ?: substitutePlaceholders(key) ?: key

    fun getString(key: String, vararg arguments: String): String = substitutePlaceholders(key, *arguments) ?: text(key)

    fun getText(key: String): String = getString(key)

    /** The string of the key; null where none is set. */
    fun findString(key: String): String? = substitutePlaceholders(key)

    /** The key combination of the action, from `<key>.key`; null where none is set. */
    fun getKeyCombination(key: String): KeyCombination? = substitutePlaceholders("$key.key")?.let { KeyCombination.keyCombination(it) }

    fun localized(key: String): String = getString(key)

    fun getI18nString(key: String, vararg arguments: String): String = getString(key, *arguments)

    fun getI18nButton(key: String): String = getString(key)

    fun iconFor(key: String): Node? = substitutePlaceholders("$key.icon")?.let { IconLoader.load(it).toNode() }

    fun createLabel(key: String): Label = Label(text(key), iconFor(key)).apply {
        id = key
        isWrapText = true
    }

    fun label(key: String): Label = createLabel(key)

    fun createButton(key: String): Button = Button(text(key), iconFor(key)).also { bindControl(it, actionId(this, key)) }

    fun createHyperlink(key: String): Hyperlink = Hyperlink(text(key)).also { bindControl(it, actionId(this, key)) }

    fun createTaskCard(key: String): TaskCard = TaskCard(this, key)

    /** The icon of [key], or an empty node when it has none. */
    fun createGraphic(key: String): Node = iconFor(key) ?: javafx.scene.layout.Region()

    fun feature(key: String): TaskCard = createTaskCard(key)

    fun createMenu(key: String): Menu = Menu(text(key), iconFor(key))

    /**
     * A menu item for the action named by the key; a radio item follows the action's selected flag.
     * The key "separator" gives a separator.
     */
    fun createMenuItem(key: String, radio: Boolean = false): MenuItem {
        if (key == "separator") return SeparatorMenuItem()
        val action = actions[key]
        val item = when {
            radio -> RadioMenuItem(text(key), iconFor(key))
            action != null && action.binding.selectedFlag.isNotEmpty() -> CheckMenuItem(text(key), iconFor(key))
            else -> MenuItem(text(key), iconFor(key))
        }
        item.onAction = actionHandler(key)
        if (action != null) {
            item.disableProperty().bind(action.enabled.not())
            val select: (Boolean) -> Unit = { (item as? RadioMenuItem)?.isSelected = it; (item as? CheckMenuItem)?.isSelected = it }
            select(action.selected.get())
            action.selected.addListener { _, _, selected -> select(selected) }
            // A click toggles the item itself; the flag decides what stays checked.
            item.onAction = EventHandler { invoke(key); select(action.selected.get()) }
        }
        return item
    }

    /** The menu items of the keys, in order. */
    fun resolve(keys: Array<String>): List<MenuItem> = keys.map { createMenuItem(it) }

    internal fun bindControl(node: Node, actionId: String) {
        val action = actions[actionId]
        if (action != null) {
            // a flag registered before the control is made counts from the start
            action.enabled.set(isSet(action.binding.enabledFlag, true))
            node.disableProperty().bind(action.enabled.not())
        }
        when (node) {
            is Button -> node.onAction = actionHandler(actionId)
            is Hyperlink -> node.onAction = actionHandler(actionId)
        }
    }

    /**
     * The handler that runs the action; a Task the action returns is run in the background. The flags
     * are evaluated again after the action.
     */
    fun actionHandler(actionId: String): EventHandler<ActionEvent> = EventHandler { invoke(actionId) }

    private fun invoke(actionId: String) {
        val action = actions[actionId]
        if (action == null) {
            logger.warn { "No action $actionId in ${owner.javaClass.name}" }
            return
        }
        try {
            val result = action.method.invoke(owner)
            if (result is Task<*>) runTask(result)
            refresh()
        } catch (e: InvocationTargetException) {
            showError(e.targetException)
        } catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * Runs the task in the background; the progress rows show it while it runs and a failure is
     * reported, unless the task has a failed() of its own, which tells it. A null task is ignored.
     */
    fun runTask(task: Task<*>?) {
        if (task == null) return
        progressRows.forEach { it.track(task) }
        val tellsOwnFailure = generateSequence<Class<*>>(task.javaClass) { it.superclass }.takeWhile { it != Task::class.java }
            .any { c -> c.declaredMethods.any { it.name == "failed" && it.parameterCount == 0 } }
        task.stateProperty().addListener { _, _, state ->
            if (state == Worker.State.FAILED && !tellsOwnFailure) showError(task.exception)
        }
        executorService.submit(task)
    }

    fun execute(task: Task<*>?) = runTask(task)

    /** Runs the task, as runTask, when there is one. */
    fun runTaskIfChanged(task: Task<*>?) = runTask(task)

    /** Asks to go on, with the header and text given; true on OK. */
    fun confirm(scene: Scene?, header: String, text: String, key: String): Boolean =
        alert(Alert.AlertType.CONFIRMATION, scene, text).apply { headerText = header }.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK

    fun trackTask(task: Task<*>?) = runTask(task)

    fun bindProgress(row: ProgressRow) {
        progressRows.add(row)
    }

    fun showNotification(scene: Scene?, key: String) {
        val notification = Notifications.create().text(text(key)).hideAfter(Duration.seconds(5.0))
        scene?.window?.let { notification.owner(it) }
        notification.showInformation()
    }

    fun showMessage(scene: Scene?, key: String) {
        alert(Alert.AlertType.INFORMATION, scene, text(key)).showAndWait()
    }

    /**
     * Asks the question of the key; the answer is YES, NO, or APPLY where the key names a third
     * choice in `<key>.apply`.
     */
    fun ask(scene: Scene?, key: String): ButtonType {
        val alert = alert(Alert.AlertType.CONFIRMATION, scene, text(key))
        alert.buttonTypes.setAll(ButtonType.YES, ButtonType.NO)
        substitutePlaceholders("$key.apply")?.let { alert.buttonTypes.add(1, ButtonType(it, ButtonBar.ButtonData.APPLY)) }
        return alert.showAndWait().orElse(ButtonType.NO)
    }

    /** Tells that the owner's project was saved. */
    fun onSaved() = showNotification(owner as? Scene ?: (owner as? Node)?.scene, "saved")

    fun showError(scene: Scene?, message: String?, e: Throwable?) {
        logger.error(e) { message }
        alert(Alert.AlertType.ERROR, scene, message ?: e?.javaClass?.simpleName ?: "").show()
    }

    fun showError(scene: Scene?, e: Throwable?) = showError(scene, e?.message, e)

    fun showError(e: Throwable?) {
        logger.error(e) { "Action failed" }
        Platform.runLater {
            val scene = owner as? Scene ?: (owner as? Node)?.scene
            alert(Alert.AlertType.ERROR, scene, e?.message ?: e?.javaClass?.simpleName ?: "").show()
        }
    }

    private fun alert(type: Alert.AlertType, scene: Scene?, message: String): Alert = Alert(type, message).apply {
        scene?.window?.let { initOwner(it) }
        headerText = null
        dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
    }

    companion object {
        private val logger = LogWrapper(LogManager.getLogger(MessageBundle::class.java))

        /** The icon of a menu that has none of its own (Reopen). */
        @JvmStatic
        fun defaultIcon(): Node = Icons.defaultIcon().toNode()

        /** The icons of the classpath, found by path (DbmsListCell's DBMS icons). */
        val resources: IconLoader get() = IconLoader

        val executorService: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "task").apply { isDaemon = true } }

        private val titlePattern: Pattern = Pattern.compile("(?s)<html><b>(.*?)</b>(.*)")

        /** A long message `<html><b>title</b>body`: group 1 is the title, group 2 the body. */
        fun titlePattern(): Pattern = titlePattern

        /** The action a key runs: the key without the card suffix `$`. */
        fun actionId(bundle: MessageBundle, key: String): String = key.removeSuffix("$")

        fun registerCard(bundle: MessageBundle, card: TaskCard, actionId: String) = bundle.bindControl(card, actionId)

        fun executorService(): ExecutorService = executorService

        fun pattern(): Pattern = titlePattern

        /** Large on a screen at least 1600 pixels wide, else Small. */
        fun displaySize(): DisplaySize =
            if (javafx.stage.Screen.getPrimary().visualBounds.width >= 1600) DisplaySize.Large else DisplaySize.Small
    }
}
