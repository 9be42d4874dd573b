/*
 * Fluent JavaFX layout helpers that set spacing, padding, alignment, children or style classes.
 * Most of them return the same receiver, so calls can be chained on a new node, and generic
 * receivers keep the concrete type. HBox and VBox get parallel helpers with different defaults.
 * The VBox row helpers build a column of HBox rows, and each row copies the column's spacing when
 * it is created.
 */
package unnamed

import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.layout.FlowPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Pane
import javafx.scene.layout.Priority
import javafx.scene.layout.Region
import javafx.scene.layout.VBox

fun HBox.withSpacing(d: Double = 10.0): HBox {
    this.spacing = d
    return this
}

/**
 * This uses the same setter as withSpacing and withWideSpacing. Only the defaults differ (10, 5
 * and 20), so passing an explicit argument makes the three interchangeable.
 */
fun HBox.withTightSpacing(d: Double = 5.0): HBox {
    this.spacing = d
    return this
}

fun HBox.withWideSpacing(d: Double = 20.0): HBox {
    this.spacing = d
    return this
}

/**
 * styleClass is a list, so calling this twice adds "button-bar" twice.
 */
fun HBox.buttonBar(): HBox {
    this.spacing = 10.0
    this.styleClass.add("button-bar")
    return this
}

/**
 * Insets takes its values in top, right, bottom, left order, matching these parameters.
 */
fun <T : Region> T.withPadding(top: Double, right: Double, bottom: Double, left: Double): T {
    this.padding = Insets(top, right, bottom, left)
    return this
}

fun <T : Region> T.withUniformPadding(d: Double = 10.0): T {
    this.padding = Insets(d, d, d, d)
    return this
}

// Wide spacing plus the default uniform padding
fun HBox.withoutSpacingOrPadding(): HBox {
    return withWideSpacing().withUniformPadding()
}

/**
 * These adders accept HBox receivers only; addPaneChildren, addPaneNodes and addPaneChild below do
 * the same for any Pane.
 */
fun <T : HBox> T.addChildren(list: List<Node>): T {
    this.children.addAll(list)
    return this
}

fun <T : HBox> T.addNodes(vararg nodes: Node): T {
    this.children.addAll(*nodes)
    return this
}

fun <T : HBox> T.addChild(node: Node): T {
    this.children.add(node)
    return this
}

/**
 * This is overloaded with the VBox withAlignment below, and the receiver's static type picks which
 * one runs.
 */
fun <T: HBox> T.withAlignment(pos: Pos): T {
    this.alignment = pos
    return this
}

fun <T: HBox> T.centerContent(): T {
    this.alignment = Pos.CENTER
    return this
}

fun<T : HBox> T.alignLeftCenter(): T {
    this.alignment = Pos.CENTER_LEFT
    return this
}

/**
 * An empty region with ALWAYS horizontal grow soaks up spare width in an HBox, which pushes the
 * siblings added after it to the right edge.
 */
fun growingSpacer(): Region {
    val s = Region()
    HBox.setHgrow(s, Priority.ALWAYS)
    return s
}

fun <T: Node> T.addStyleClasses(vararg ss: String): T {
    styleClass.addAll(ss)
    return this
}
fun <T: VBox> T.alignBaselineRight() = withAlignment(Pos.BASELINE_RIGHT)
fun <T : VBox> T.withAlignment(pos: Pos): T {
    this.alignment = pos
    return this
}

fun <T: VBox> T.withSpacingNoPadding(): T = withVBoxSpacing(10.0).withVBoxPadding()

/**
 * The VBox default spacing is 12, unlike the HBox withSpacing default of 10.
 */
fun <T : VBox> T.withVBoxSpacing(d: Double = 12.0): T {
    this.spacing = d
    return this
}

fun <T : VBox> T.withVBoxPadding(d: Double = 10.0): T {
    this.padding = Insets(d, d, d, d)
    return this
}

fun <T : VBox> T.withTightVBoxSpacing(): T {
    this.spacing = 5.0
    return this
}

fun <T : VBox> T.withWideVBoxSpacing(): T {
    this.spacing = 20.0
    return this
}

fun <T: VBox> T.withIndentedPadding() : T {
    this.padding = Insets(0.0, 0.0, 0.0, 20.0)
    return this
}

fun <T: VBox> T.withVerticalPadding() : T {
    this.padding = Insets(5.0, 0.0, 5.0, 0.0)
    return this
}
fun <T: Pane> T.addPaneChildren(list: List<Node>): T {
    this.children.addAll(list)
    return this
}

fun <T: Pane> T.addPaneNodes(vararg nodes: Node): T {
    this.children.addAll(*nodes)
    return this
}

fun <T: Pane> T.addPaneChild(node: Node): T {
    this.children.add(node)
    return this
}

fun <T: Node> T.addStyles(vararg ss: String): T {
    styleClass.addAll(ss)
    return this
}

/**
 * Only a FlowPane or HBox last child is realigned; an empty column or any other kind of last child
 * is left unchanged.
 */
fun <T : VBox> T.alignLastChild(pos: Pos): T {
    if (this.children.isNotEmpty()) {
        val n = this.children.last()
        if (n is FlowPane) {
            n.alignment = pos
        } else if (n is HBox) {
            n.alignment = pos
        }
    }
    return this
}

fun <T : VBox> T.addVBoxChild(node: Node): T {
    this.children.add(node)
    return this
}

/**
 * Each call makes a fresh row. newRow reads spacing at that moment, so later spacing changes do
 * not reach rows already added.
 */
fun <T: VBox> T.addRowNodes(vararg nodes: Node): T {
    val p = newRow()
    p.children.addAll(*nodes)
    this.children.addAll(p)
    return this
}

fun <T: VBox> T.addRow(list: List<Node>): T {
    val p = newRow()
    p.children.addAll(list)
    this.children.addAll(p)
    return this
}

fun <T: VBox> T.addGrowingChild(node: Node): T {
    VBox.setVgrow(node, Priority.ALWAYS)
    this.children.add(node)
    return this
}

/**
 * Any Pane last child counts as a row, even one not made by newRow; otherwise a new HBox row is
 * created. This returns Unit, so it ends a chain.
 */
fun <T: VBox> T.appendToRow(node: Node) {
    if (this.children.isNotEmpty()) {
        val lastChild = this.children.last()
        if (lastChild is Pane) {
            lastChild.children.add(node)
            return
        }
    }
    val p = newRow()
    this.children.add(p)
    p.children.add(node)
}

// Row container using this box's spacing: a flow pane or a left-centred HBox
fun <T: VBox>T.newRow(useFlow: Boolean = false): Pane =
    if (useFlow) FlowPane().withGaps(spacing) else HBox().withSpacing(spacing).withAlignment(Pos.CENTER_LEFT)

fun <T: Node> T.growHorizontally(): T {
    HBox.setHgrow(this, Priority.ALWAYS)
    return this
}

fun <T: Node> T.growVertically(): T {
    VBox.setVgrow(this, Priority.ALWAYS)
    return this
}

/**
 * NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the minimum width follows the preferred width.
 */
fun <T: Region> T.unconstrainedMinWidth(): T {
    this.minWidth = Double.NEGATIVE_INFINITY
    return this
}

/**
 * Gives the region one preferred size and keeps it from growing or shrinking past it.
 */
fun setFixedSize(region: Region, width: Double, height: Double) {
    region.setPrefSize(width, height)
    region.setMinSize(width, height)
    region.setMaxSize(width, height)
}

/** The dialogs' column: spacing and padding 10. */
fun <T : VBox> T.styled(): T = withSpacingNoPadding()

fun <T : Pane> T.withChildren(vararg nodes: Node): T {
    this.children.addAll(*nodes)
    return this
}
