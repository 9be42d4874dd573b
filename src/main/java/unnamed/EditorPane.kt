package unnamed

import javafx.animation.AnimationTimer
import javafx.geometry.Orientation
import javafx.scene.canvas.Canvas
import javafx.scene.control.ScrollBar
import javafx.scene.input.MouseEvent
import javafx.scene.input.ScrollEvent
import javafx.scene.layout.BorderPane
import javafx.scene.layout.Pane
import javafx.scene.shape.Rectangle
import kotlin.math.max

/** A view that scrolls its text vertically by a number of pixels. */
interface EditorViewport {
    fun scrollBy(dy: Double)
}

/**
 * The view of a [CodeEditorSkin]: the canvas the skin draws on, with scroll bars right and below,
 * the line gutter left and a search, replace or go-to bar on top. A timer ticks the skin each frame
 * and redraws it when asked to.
 */
open class EditorPane(private val skin: CodeEditorSkin, private val editor: CodeEditor) : BorderPane(), EditorViewport {
    private val canvas = Canvas()
    private val area = Pane(canvas)
    private val vbar = ScrollBar().apply { orientation = Orientation.VERTICAL }
    private val hbar = ScrollBar()
    private var rowHeight = 16.0
    private var contentWidth = 0.0
    private var dirty = true
    private val timer = object : AnimationTimer() {
        override fun handle(now: Long) {
            skin.tick()
            if (dirty) {
                dirty = false
                updateScrollBounds()
                skin.redraw()
            }
        }
    }

    init {
        area.minWidth = 0.0
        area.minHeight = 0.0
        area.setPrefSize(10.0, 10.0)
        area.clip = Rectangle().apply { widthProperty().bind(area.widthProperty()); heightProperty().bind(area.heightProperty()) }
        canvas.widthProperty().bind(area.widthProperty())
        canvas.heightProperty().bind(area.heightProperty())
        center = BorderPane(area, null, vbar, hbar, null)
        canvas.widthProperty().addListener { _, _, _ -> requestRedraw() }
        canvas.heightProperty().addListener { _, _, _ -> requestRedraw() }
        vbar.valueProperty().addListener { _, _, _ -> requestRedraw() }
        hbar.valueProperty().addListener { _, _, _ -> requestRedraw() }
        area.addEventHandler(ScrollEvent.SCROLL) {
            scrollVerticallyBy(-it.deltaY)
            scrollHorizontallyBy(-it.deltaX)
            it.consume()
        }
        canvas.addEventFilter(MouseEvent.MOUSE_PRESSED) { editor.requestFocus() }
        sceneProperty().addListener { _, _, scene -> if (scene != null) timer.start() else timer.stop() }
    }

    fun canvas(): Canvas = canvas

    fun verticalScroll(): Double = vbar.value

    fun horizontalScroll(): Double = hbar.value

    val scrollOffset: Double get() = vbar.value

    fun scrollVerticallyTo(y: Double) {
        vbar.value = y.coerceIn(0.0, vbar.max)
    }

    fun scrollVerticallyBy(dy: Double) = scrollVerticallyTo(vbar.value + dy)

    fun scrollHorizontallyTo(x: Double) {
        hbar.value = x.coerceIn(0.0, hbar.max)
    }

    fun scrollHorizontallyBy(dx: Double) = scrollHorizontallyTo(hbar.value + dx)

    override fun scrollBy(dy: Double) = scrollVerticallyBy(dy)

    fun panVertical(dy: Double) = scrollVerticallyBy(dy)

    fun panHorizontal(dx: Double) = scrollHorizontallyBy(dx)

    fun setRowHeight(height: Double) {
        rowHeight = height
        vbar.unitIncrement = height
    }

    fun setAscent(ascent: Double) {
        vbar.blockIncrement = 10 * ascent
    }

    fun setIndentWidth(width: Double) {
        hbar.unitIncrement = width / 7
        hbar.blockIncrement = width
    }

    /** The narrowest content: the visible width of the text area. */
    fun minContentWidth(): Double = area.width

    fun contentWidth(): Double = contentWidth

    /** Widens the content to [width]; it only narrows again through [resetScrollBounds]. */
    fun setContentWidth(width: Double) {
        contentWidth = max(contentWidth, width)
    }

    /** Sets the scroll ranges from the text's line count and the widest line drawn so far. */
    fun updateScrollBounds() {
        contentWidth = max(contentWidth, skin.contentWidth)
        vbar.max = max(0.0, editor.document().lines.size * rowHeight - area.height + rowHeight)
        hbar.max = max(0.0, contentWidth - area.width)
        vbar.visibleAmount = area.height
        hbar.visibleAmount = area.width
        if (vbar.value > vbar.max) vbar.value = vbar.max
        if (hbar.value > hbar.max) hbar.value = hbar.max
    }

    fun resetScrollBounds() {
        contentWidth = minContentWidth()
        updateScrollBounds()
    }

    fun requestRedraw() {
        dirty = true
    }

    /** Focus goes to the editor control, which holds the key handlers. */
    override fun requestFocus() = editor.requestFocus()
}

class EditorPaneView(skin: CodeEditorSkin, editor: CodeEditor) : EditorPane(skin, editor)
