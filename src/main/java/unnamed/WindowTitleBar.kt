/*
 * Builds the title bar for an undecorated stage: a title label bound to the window title,
 * minimize, maximize and close buttons, and mouse handlers that read and write the drag and
 * saved-bounds fields below. AppEnvironment.useIconControls picks one of two modes when the bar is
 * built. Icon mode puts the controls on the left and toggles full screen. Standard mode fills the
 * screen's visual bounds and keeps the previous bounds for restoring. hitTestEdge maps a screen
 * point to a ResizeEdge, snapStageToEdge sizes a FloatingPanel for that edge, and applySnap copies
 * the result onto the stage. Observable properties drive the shadow panel and keep the resizable
 * flag in step with the stage.
 */
package unnamed

import javafx.application.Platform
import javafx.beans.property.BooleanProperty
import javafx.beans.property.DoubleProperty
import javafx.beans.property.ReadOnlyBooleanWrapper
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleDoubleProperty
import javafx.collections.ListChangeListener
import javafx.event.ActionEvent
import javafx.geometry.Insets
import javafx.geometry.Rectangle2D
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.Dialog
import javafx.scene.control.Label
import javafx.scene.input.KeyCombination
import javafx.scene.layout.HBox
import javafx.stage.Screen
import javafx.stage.Stage
import javafx.stage.StageStyle
import javafx.stage.Window
import javafx.stage.WindowEvent

/**
 * node, when given, is placed right after the leading controls. trailingSpacer adds a third
 * growing spacer, so the free space splits three ways and the title sits left of centre.
 */
class WindowTitleBar(
    internal val stage: Stage,
    node: Node? = null,
    private val minimizable: Boolean = true,
    trailingSpacer: Boolean = false
) : HBox(1.0) {

    private val titleLabel = Label()

    val useIcons: Boolean = AppEnvironment.useIconControls()

    /**
     * pendingX and pendingY hold the latest requested position. positionPending stays true from
     * the moment a runLater is queued until applyPendingPosition runs.
     */
    private var pendingX = 0.0
    private var pendingY = 0.0
    private var positionPending = false

    internal var prevWidth = 0.0
    internal var prevHeight = 0.0
    internal var wasWindowed = false

    // Drag/resize state shared with the mouse handlers
    var movable = false
    /**
     * The normal bounds are saved by toggleMaximize just before the stage fills the screen, and
     * they are read back when restoring. They stay 0 until the first maximize.
     */
    var normalX = 0.0
    internal var normalY = 0.0
    internal var normalWidth = 0.0
    internal var normalHeight = 0.0
    var currentScreen: Screen? = null
    var dragOffsetX = 0.0
    var dragOffsetY = 0.0
    var pressY = 0.0

    private val shadowEnabled: BooleanProperty = SimpleBooleanProperty(true)
    private val cornerSize: DoubleProperty = SimpleDoubleProperty(25.0)
    private val edgeSize: DoubleProperty = SimpleDoubleProperty(50.0)
    private val doubleClickEnabled: BooleanProperty = SimpleBooleanProperty(true)
    private val draggableEnabled: BooleanProperty = SimpleBooleanProperty(true)
    private val resizable: BooleanProperty = SimpleBooleanProperty(true)
    private val maximized = ReadOnlyBooleanWrapper(false)

    val resizeEdges: Set<ResizeEdge> = hashSetOf(ResizeEdge.BOTTOM)

    /**
     * A FloatingPanel owned by the stage. It is null while the shadow is disabled.
     */
    internal var shadowOwner: FloatingPanel? = null
    private var snappedToScreen = false
    internal val maximizeButton: Button

    val isShadowEnabled: Boolean
        get() = shadowEnabled.get()

    val cornerSizeValue: Double
        get() = cornerSize.get()

    val edgeSizeValue: Double
        get() = edgeSize.get()

    val isDoubleClickEnabled: Boolean
        get() = doubleClickEnabled.get()

    val isDraggableEnabled: Boolean
        get() = draggableEnabled.get()

    val isMaximized: Boolean
        get() = maximized.get()

    init {
        titleLabel.textProperty().bind(stage.titleProperty())

        padding = Insets(4.0)
        styleClass.addAll("tool-bar", "window-toolbar")

        val infoButton = Button(null, IconLoader.load("icons/DbSchema16.png").toNode())
        infoButton.isFocusTraversable = false
        infoButton.setOnAction { onInfoClicked(infoButton, it) }

        val minimizeButton: Button
        if (useIcons) {
            minimizeButton = Button(null, Icons.styledMinimizeIcon().toNode(CssStyles.minimizeStyleClass()))
        } else {
            minimizeButton = Button("_")
        }
        minimizeButton.isFocusTraversable = false
        minimizeButton.setOnAction { onMinimizeClicked(it) }

        val maxBtn: Button
        val maximizeIcon: Node = if (useIcons) Icons.styledFullScreenIcon().toNode(CssStyles.fullScreenStyleClass()) else Icons.maximizeIcon().toNode()
        maxBtn = Button(null, maximizeIcon)
        maxBtn.isFocusTraversable = false
        maxBtn.setOnAction { onMaximizeClicked(it) }

        val closeButton: Button
        if (useIcons) {
            closeButton = Button(null, Icons.styledCloseIcon().toNode(CssStyles.closeStyleClass()))
        } else {
            closeButton = Button(null, Icons.closeIcon().toNode())
        }
        closeButton.setOnAction { onCloseClicked(it) }
        closeButton.isFocusTraversable = false

        // Layout: icons mode puts window controls on the left; standard puts the info button on the left and controls on the right.
        if (useIcons) {
            children.add(closeButton)
            if (minimizable) children.add(minimizeButton)
            children.add(maxBtn)
            if (node != null) children.add(node)
            // The label sits between two growing spacers that share the leftover width equally,
            // which centres the title in the space the buttons leave.
            children.addAll(growingSpacer(), titleLabel, growingSpacer())
            if (trailingSpacer) children.add(growingSpacer())
        } else {
            children.add(infoButton)
            if (node != null) children.add(node)
            children.addAll(growingSpacer(), titleLabel, growingSpacer())
            if (trailingSpacer) children.add(growingSpacer())
            if (minimizable) children.add(minimizeButton)
            children.addAll(maxBtn, closeButton)
        }
        // The final field is assigned only after both layout branches, because maxBtn is built the
        // same way in either mode.
        maximizeButton = maxBtn

        setOnMouseClicked(TitleBarDoubleClickHandler(this))
        setOnMousePressed(WindowPressHandler(this))
        setOnMouseDragged(WindowDragHandler(this))
        setOnMouseReleased(WindowReleaseHandler(this))

        if (useIcons) {
            stage.fullScreenExitHint = ""
            stage.fullScreenExitKeyCombination = KeyCombination.NO_MATCH
        }
        // JavaFX accepts initStyle only before the stage is first shown, so the stage must still
        // be hidden when this bar is built.
        stage.initStyle(StageStyle.UNDECORATED)

        // The panel is created eagerly because shadowEnabled starts true and its listener fires
        // only on a change.
        val shadowStageHolder = FloatingPanel()
        val shadowStage = shadowStageHolder.stage
        shadowStage.initOwner(stage)
        shadowOwner = shadowStageHolder

        shadowEnabled.addListener { _, _, newValue -> updateShadowOwner(newValue) }
        resizable.addListener { _, _, newValue -> setStageResizable(newValue) }
        // Together with the previous listener this forms a two-way sync. The equality check in
        // syncResizableFlag ends the echo after one round.
        stage.resizableProperty().addListener { _, _, newValue -> syncResizableFlag(newValue) }
        Screen.getScreens().addListener(ListChangeListener { change -> onScreensChanged(change) })
    }

    /**
     * The dialog pane must already belong to a scene whose window is a Stage. If the window is
     * null the !! throws, and if it is another Window type the cast throws. The new binding
     * replaces the primary constructor's binding to the stage title.
     */
    constructor(dialog: Dialog<*>) : this(
        dialog.dialogPane.scene.window!! as Stage,
        minimizable = false
    ) {
        titleLabel.textProperty().bind(dialog.titleProperty())
    }

    /**
     * The current state is read from whether the stage covers the screen, not from the maximized
     * flag. The normal bounds are captured before fitToScreen overwrites them.
     */
    fun toggleMaximize() {
        if (useIcons) {
            stage.isFullScreen = !stage.isFullScreen
            return
        }
        if (ScreenUtils.fillsScreen(stage)) {
            restoreWindowBounds()
        } else {
            normalX = stage.x
            normalY = stage.y
            normalWidth = stage.width
            normalHeight = stage.height
            fitToScreen(ScreenUtils.screenOf(stage))
        }
    }

    // Coalesces position updates into a single runLater call
    fun setPendingPosition(x: Double, y: Double) {
        // Calls made before the queued runnable runs only overwrite these values, so the last one
        // wins. For example, three drag events in one pulse produce a single move, to the third
        // point.
        pendingX = x
        pendingY = y
        if (!positionPending) {
            positionPending = true
            Platform.runLater { applyPendingPosition() }
        }
    }

    /**
     * Uses the visual bounds, which leave out areas such as a taskbar. The maximized flag is not
     * changed here.
     */
    private fun fitToScreen(screen: Screen) {
        val vb = screen.visualBounds
        stage.x = vb.minX
        stage.y = vb.minY
        stage.width = vb.width
        stage.height = vb.height
        if (!useIcons) {
            maximizeButton.graphic = Icons.restoreIcon().toNode()
        }
    }

    private fun restoreWindowBounds() {
        val screen = ScreenUtils.screenOf(stage)
        val vb = screen.visualBounds
        // Saved sizes of 100 or less, including the initial 0, fall back to a centred window at
        // 75% of the screen. On a 1920x1080 area at the origin that gives 1440x810 at (240, 135).
        if (normalWidth > 100.0 && normalHeight > 100.0) {
            stage.width = normalWidth
            stage.height = normalHeight
            stage.x = normalX.coerceIn(vb.minX, (vb.maxX - normalWidth).coerceAtLeast(vb.minX))
            stage.y = normalY.coerceIn(vb.minY, (vb.maxY - normalHeight).coerceAtLeast(vb.minY))
        } else {
            val w = vb.width * 0.75
            val h = vb.height * 0.75
            stage.width = w
            stage.height = h
            stage.x = vb.minX + (vb.width - w) / 2.0
            stage.y = vb.minY + (vb.height - h) / 2.0
        }
        if (!useIcons) {
            maximizeButton.graphic = Icons.maximizeIcon().toNode()
        }
    }

    /**
     * Only the size is set here, so the caller must position the stage afterwards.
     */
    fun restoreNormalSize() {
        maximized.set(false)
        stage.width = normalWidth
        stage.height = normalHeight
    }

    /**
     * TOP and BOTTOM fill the screen and set snappedToScreen while leaving maximized false. Every
     * other edge copies the panel's bounds and sets maximized to true.
     */
    internal fun applySnap(edge: ResizeEdge, panel: FloatingPanel, screen: Screen) {
        when (edge) {
            ResizeEdge.TOP, ResizeEdge.BOTTOM -> {
                snappedToScreen = true
                fitToScreen(screen)
            }
            else -> {
                val sb = panel.stage
                stage.x = sb.x
                stage.y = sb.y
                stage.width = sb.width
                stage.height = sb.height
                maximized.set(true)
            }
        }
    }

    /**
     * The corners are tested first using edgeSize (50 by default), then the sides using cornerSize
     * (25). With bounds 0..1920 by 0..1080, the point (1900, 30) gives TOP_RIGHT, (1900, 500)
     * gives RIGHT, and (1880, 500) gives null.
     */
    internal fun hitTestEdge(sx: Double, sy: Double, vb: Rectangle2D): ResizeEdge? {
        val cs = cornerSizeValue
        val es = edgeSizeValue
        return when {
            sy <= vb.minY + es && sx >= vb.maxX - es -> ResizeEdge.TOP_RIGHT
            sy <= vb.minY + es && sx <= vb.minX + es -> ResizeEdge.TOP_LEFT
            sy >= vb.maxY - es && sx >= vb.maxX - es -> ResizeEdge.BOTTOM_RIGHT
            sy >= vb.maxY - es && sx <= vb.minX + es -> ResizeEdge.BOTTOM_LEFT
            sx >= vb.maxX - cs -> ResizeEdge.RIGHT
            sx <= vb.minX + cs -> ResizeEdge.LEFT
            sy <= vb.minY + cs -> ResizeEdge.TOP
            sy >= vb.maxY - cs -> ResizeEdge.BOTTOM
            else -> null
        }
    }

    /**
     * Corners get a quarter of the area, LEFT and RIGHT get the full height and half the width (at
     * least 100), and TOP and BOTTOM get the whole area.
     */
    internal fun snapStageToEdge(panel: FloatingPanel, edge: ResizeEdge, vb: Rectangle2D) {
        val sb = panel.stage
        when (edge) {
            ResizeEdge.TOP_RIGHT -> {
                sb.x = vb.minX + vb.width / 2; sb.y = vb.minY
                sb.width = vb.width / 2; sb.height = vb.height / 2
            }
            ResizeEdge.TOP_LEFT -> {
                sb.x = vb.minX; sb.y = vb.minY
                sb.width = vb.width / 2; sb.height = vb.height / 2
            }
            ResizeEdge.BOTTOM_RIGHT -> {
                sb.x = vb.minX + vb.width / 2; sb.y = vb.maxY - vb.height / 2
                sb.width = vb.width / 2; sb.height = vb.height / 2
            }
            ResizeEdge.BOTTOM_LEFT -> {
                sb.x = vb.minX; sb.y = vb.maxY - vb.height / 2
                sb.width = vb.width / 2; sb.height = vb.height / 2
            }
            ResizeEdge.RIGHT -> {
                sb.y = vb.minY; sb.height = vb.height
                // Width is set before x because x is derived from it. On a 1920-wide area starting
                // at 0 this gives width 960 and x 960.
                sb.width = maxOf(vb.width / 2, 100.0)
                sb.x = vb.maxX - sb.width
            }
            ResizeEdge.LEFT -> {
                sb.y = vb.minY; sb.height = vb.height
                sb.x = vb.minX; sb.width = maxOf(vb.width / 2, 100.0)
            }
            ResizeEdge.TOP, ResizeEdge.BOTTOM -> {
                sb.x = vb.minX; sb.y = vb.minY
                sb.width = vb.width; sb.height = vb.height
            }
        }
    }

    private fun onInfoClicked(button: Button, e: ActionEvent) {
        val owner: Window = button.scene.window
        val aboutDialog = AboutDialog(owner)
        aboutDialog.showDialog()
    }

    private fun onMinimizeClicked(e: ActionEvent) {
        stage.isIconified = true
    }

    private fun onMaximizeClicked(e: ActionEvent) {
        toggleMaximize()
    }

    private fun onCloseClicked(e: ActionEvent) {
        // The window is closed by firing a close request rather than calling close, so a
        // setOnCloseRequest handler can consume the event and keep the window open.
        stage.fireEvent(WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST))
    }

    private fun updateShadowOwner(newValue: Boolean) {
        // The null check stops a repeated true from creating a second panel.
        if (newValue && shadowOwner == null) {
            val shadowStageHolder = FloatingPanel()
            val shadowStage = shadowStageHolder.stage
            shadowStage.initOwner(stage)
            shadowOwner = shadowStageHolder
        } else if (!newValue) {
            shadowOwner?.close()
            shadowOwner = null
        }
    }

    private fun setStageResizable(value: Boolean) {
        stage.isResizable = value
    }

    private fun syncResizableFlag(value: Boolean) {
        if (resizable.get() != value) resizable.set(value)
    }

    private fun onScreensChanged(change: ListChangeListener.Change<out Screen>) {
        // The work is deferred to a later FX pulse so it runs after the screen-list notification
        // has returned.
        Platform.runLater {
            ScreenUtils.keepOnScreen(stage)
        }
    }

    private fun applyPendingPosition() {
        stage.x = pendingX
        stage.y = pendingY
        // Clearing the flag lets the next setPendingPosition queue a fresh runnable.
        positionPending = false
    }
}
