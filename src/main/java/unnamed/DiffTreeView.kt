/*
 * Mouse presses, drags and releases on the region feed pressAt, dragTo and release, which share
 * the dragged depict and the last pointer position, while zoom turns view pixels into diagram
 * units in each of them. Every change ends in paint, which clears the canvas to the drawing's
 * background and hands the rest to the DiagramPainter built with this view. layoutChildren keeps
 * the single canvas as large as the region. The preferred sizes follow the depicts' extent, so an
 * enclosing scroll pane grows as boxes move.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.Drawing
import com.alravia.dbschema.diagram.model.TreeUnit
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleDoubleProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.FXCollections
import javafx.scene.canvas.Canvas
import javafx.scene.effect.DropShadow
import javafx.scene.effect.Effect
import javafx.scene.input.MouseEvent
import javafx.scene.layout.Region
import javafx.scene.paint.Color
import javafx.scene.text.Font
import javafx.scene.text.FontWeight

/**
 * The canvas control that shows a drawing: its depicts with their columns and the routed relation
 * lines between them. A press selects the depict under the pointer, a drag moves it, and the lines
 * are routed again after each move.
 */
class DiffTreeView(val drawing: Drawing) : Region() {

    /** The units shown as selected (depicted entities, attributes, lines, callouts). */
    class SelectionModel(private val drawing: Drawing) {
        /**
         * Holds units, not depicts: pressAt puts the pressed depict's entity here, and
         * getUnselected tests routed relationships against it.
         */
        val selected: MutableSet<Any> = FXCollections.observableSet()

        /** The routed lines that are not selected. */
        fun getUnselected(): List<Relationship> = drawing.routing.routes.keys.filter { it !in selected }
    }

    /** The units under the pointer. */
    class HoverModel {
        /**
         * isHighlighted reports a unit as highlighted exactly while it is in this set.
         */
        val hovered: MutableSet<Any> = HashSet()
    }

    /**
     * The view's only child; layoutChildren gives it the region's size before each repaint.
     */
    private val canvas = Canvas()
    /**
     * Built in init once the canvas is a child and the measuring font is set; it receives the
     * whole view.
     */
    private val painter: DiagramPainter

    val selectionModel = SelectionModel(drawing)
    val hoverModel = HoverModel()
    val layoutNodes: MutableMap<Any, DoubleRect> = LinkedHashMap()
    /**
     * The style of relation-line cells: straight strokes unless it is replaced.
     */
    var lineRenderer: LineRenderer = DefaultLineStyle
    val selectionBounds = DoubleRect(-2.147483648E9, -2.147483648E9, 0.0, 0.0)
    var isActive = false
    var editingAttribute: Attribute? = null
    /**
     * Divides pointer pixels into diagram units and multiplies extents back; no code in this class
     * assigns it, so it stays 1.0.
     */
    private var zoom = 1.0
    /**
     * The pointer position at the last press or drag event, in view pixels; dragTo moves by the
     * difference and then stores the new position.
     */
    private var dragX = 0.0
    private var dragY = 0.0
    /**
     * The depict being dragged, set on press (null over empty space) and cleared on release;
     * dragTo does nothing while it is null.
     */
    private var dragged: Depict? = null

    // Style properties; the theme's stylesheet may override them.
    val baseFont = SimpleObjectProperty(Font.font("System", 12.0))
    val titleFont = SimpleObjectProperty(Font.font("System", FontWeight.BOLD, 12.0))
    val keyFont = SimpleObjectProperty(Font.font("System", FontWeight.BOLD, 12.0))
    val fallbackFont = SimpleObjectProperty(Font.font("System", 12.0))
    val dataTypeFont = SimpleObjectProperty(Font.font("System", 11.0))
    val calloutFont = SimpleObjectProperty(Font.font("System", 12.0))

    val headerColor = SimpleObjectProperty(Color.web("#fbfbfd"))
    val outlineColor = SimpleObjectProperty(Color.web("#7d8ca3"))
    val selectedHeaderColor = SimpleObjectProperty(Color.web("#3d6fb4"))
    val selectedTextFill = SimpleObjectProperty(Color.WHITE)
    val titleAccent = SimpleObjectProperty(Color.web("#1e2b3c"))
    val iconBase = SimpleObjectProperty(Color.web("#5a6b82"))
    val gradientStartA = SimpleObjectProperty(Color.web("#dfe8f5"))
    val gradientEndA = SimpleObjectProperty(Color.web("#c9d7ec"))
    val gradientStartB = SimpleObjectProperty(Color.web("#eef2f8"))
    val gradientEndB = SimpleObjectProperty(Color.web("#e2e9f3"))
    val attrNormalText = SimpleObjectProperty(Color.web("#1e2b3c"))
    val attrKeyText = SimpleObjectProperty(Color.web("#0b3d91"))
    val attrIndexText = SimpleObjectProperty(Color.web("#4a5a70"))
    val attrVirtualText = SimpleObjectProperty(Color.web("#8a94a3"))
    val attrSelectedText = SimpleObjectProperty(Color.WHITE)
    val attrHoverText = SimpleObjectProperty(Color.web("#1e2b3c"))
    val attrSelectedFill = SimpleObjectProperty(Color.web("#5b87c5"))
    val attrHoverFill = SimpleObjectProperty(Color.web("#dce6f4"))
    val attrRowFill = SimpleObjectProperty(Color.web("#5a6b82"))
    val mandatoryFill = SimpleObjectProperty(Color.web("#c0392b"))
    val plainFill = SimpleObjectProperty(Color.web("#5a6b82"))
    val todoRed = SimpleObjectProperty(Color.web("#d64541"))
    val todoGreen = SimpleObjectProperty(Color.web("#2e9e5b"))
    val todoBlue = SimpleObjectProperty(Color.web("#2f6fbf"))
    val groupFill = SimpleObjectProperty(Color.web("#eef3fa"))
    val groupHeaderFill = SimpleObjectProperty(Color.web("#d5e1f2"))
    val groupStroke = SimpleObjectProperty(Color.web("#a9bbd6"))
    val selectedGroupStroke = SimpleObjectProperty(Color.web("#3d6fb4"))
    val groupTextColor = SimpleObjectProperty(Color.web("#1e2b3c"))
    val calloutBorder = SimpleObjectProperty(Color.web("#c8b560"))
    val calloutFill = SimpleObjectProperty(Color.web("#fff8d0"))
    val calloutHoverFill = SimpleObjectProperty(Color.web("#fff2a8"))
    val calloutSelectedFill = SimpleObjectProperty(Color.web("#f5e07a"))
    val calloutTextFill = SimpleObjectProperty(Color.web("#3c3420"))
    val shapeFill = SimpleObjectProperty(Color.web("#d9e4f2"))
    val shapeTextFill = SimpleObjectProperty(Color.web("#1e2b3c"))
    val labelPlainText = SimpleObjectProperty(Color.web("#4a5a70"))
    val labelRelationColor = SimpleObjectProperty(Color.web("#4a5a70"))
    val pageBorderColor = SimpleObjectProperty(Color.web("#9aa7b8"))
    val placeholderPerspective = SimpleObjectProperty(Color.web("#c9d7ec"))
    val colorA = SimpleObjectProperty(Color.web("#e67e22"))
    val colorB = SimpleObjectProperty(Color.web("#2f6fbf"))
    val colorC = SimpleObjectProperty(Color.web("#8e44ad"))
    val colorD = SimpleObjectProperty(Color.web("#16a085"))
    val colorE = SimpleObjectProperty(Color.web("#95a5a6"))
    val colorF = SimpleObjectProperty(Color.web("#56657a"))

    val lineWidth = SimpleDoubleProperty(1.2)
    val coloredLineWidth = SimpleDoubleProperty(2.0)
    val outlineWidth = SimpleDoubleProperty(1.0)
    val separatorWidth = SimpleDoubleProperty(1.0)
    val cornerRadius = SimpleDoubleProperty(8.0)
    val depictCornerRadius = SimpleDoubleProperty(6.0)
    val groupLineWidth = SimpleDoubleProperty(1.0)
    val groupAlpha = SimpleDoubleProperty(0.5)
    val hoverGroupAlpha = SimpleDoubleProperty(0.6)
    val selectedGroupAlpha = SimpleDoubleProperty(0.8)
    /** 0 flat header, 1 gradient body, 2 gradient header band with a separator. */
    val entityStyle = SimpleDoubleProperty(2.0)
    val boldTitles = SimpleBooleanProperty(false)

    val focusEffect = SimpleObjectProperty<Effect>(DropShadow(6.0, Color.web("#3d6fb480")))
    val dimEffect = SimpleObjectProperty<Effect>(DropShadow(3.0, Color.web("#00000030")))
    val shadowEffect = SimpleObjectProperty<Effect>(DropShadow(2.0, Color.web("#00000040")))
    val calloutShadow = SimpleObjectProperty<Effect>(DropShadow(4.0, Color.web("#00000030")))

    init {
        styleClass.add("diagram")
        children.add(canvas)
        // TextMetrics is a single shared object, so this sets the measuring font program-wide from
        // baseFont's value at construction; later changes to baseFont are not followed.
        TextMetrics.font = baseFont.value
        painter = DiagramPainter(this)
        // Event coordinates are local to the region, the space depictAt expects before dividing by
        // zoom.
        addEventHandler(MouseEvent.MOUSE_PRESSED) { pressAt(it.x, it.y) }
        addEventHandler(MouseEvent.MOUSE_DRAGGED) { dragTo(it.x, it.y) }
        addEventHandler(MouseEvent.MOUSE_RELEASED) { release() }
    }

    fun zoomLevel(): Double = zoom

    fun showRouting(): Boolean = true

    fun showLabelFrames(): Boolean = false

    fun selectionKind(): SelectionKind = SelectionKind.entity

    fun isSelectedAttributeEdit(): Boolean = editingAttribute != null

    fun isHighlighted(unit: TreeUnit): Boolean = hoverModel.hovered.contains(unit)

    /** The depict whose box holds the diagram point, the topmost first. */
    fun depictAt(x: Double, y: Double): Depict? = drawing.depicts.lastOrNull { it.position.containsPoint(x / zoom, y / zoom) }

    /** Selects the depict under the point (nothing when the point is empty) and starts its drag. */
    fun pressAt(x: Double, y: Double) {
        val depict = depictAt(x, y)
        // Any press clears the old selection first, so a press on empty space leaves nothing
        // selected; the entity, not the depict, is added.
        selectionModel.selected.clear()
        depict?.let { selectionModel.selected.add(it.entity) }
        dragged = depict
        // The start point is stored even without a depict, but dragTo ignores it then.
        dragX = x
        dragY = y
        paint()
    }

    /** Moves the pressed depict by the pointer's way since the last event. */
    fun dragTo(x: Double, y: Double) {
        val depict = dragged ?: return
        val position = depict.position
        // Worked: at zoom 1, a box at (10, 20) with the pointer going from (100, 100) to (85, 130)
        // gives x = max(0, 10 - 15) = 0 and y = 20 + 30 = 50; boxes cannot be pushed past the top
        // or left edge.
        position.setPosition(maxOf(0.0, position.rectX + (x - dragX) / zoom), maxOf(0.0, position.rectY + (y - dragY) / zoom))
        dragX = x
        dragY = y
        // Routing the whole drawing on every drag event keeps the lines attached while a box
        // moves; requestLayout lets the preferred size, and so any scroll range, follow the box.
        DrawingRouter.route(drawing)
        requestLayout()
        paint()
    }

    fun release() {
        dragged = null
    }

    override fun layoutChildren() {
        // The canvas follows the region's size and is painted afresh on every layout pass,
        // including those that requestLayout triggers after a drag.
        canvas.width = width
        canvas.height = height
        paint()
    }

    /** The drawing's extent with a margin, so a scroll pane around the view reaches every depict. */
    override fun computePrefWidth(height: Double): Double =
        maxOf(400.0, (drawing.depicts.maxOfOrNull { it.position.rectX + it.position.rectWidth } ?: 0.0) * zoom + 4 * OrthogonalRouter.settings.gridUnit)

    /**
     * Like the width: the lowest box bottom times zoom plus four grid units, never under 300; a
     * box ending at y 500 asks for 500 plus four grid units of height.
     */
    override fun computePrefHeight(width: Double): Double =
        maxOf(300.0, (drawing.depicts.maxOfOrNull { it.position.rectY + it.position.rectHeight } ?: 0.0) * zoom + 4 * OrthogonalRouter.settings.gridUnit)

    fun paint() {
        val gc = canvas.graphicsContext2D
        // A drawing without its own background colour is painted on white; filling the whole
        // canvas first wipes out the previous frame.
        gc.fill = drawing.backgroundColor ?: Color.WHITE
        gc.fillRect(0.0, 0.0, canvas.width, canvas.height)
        painter.paint(gc, false, RenderMode.NORMAL, zoom, 0.0, 0.0, canvas.width, canvas.height)
    }
}
