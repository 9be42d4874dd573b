package unnamed

import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.layout.HBox
import javafx.scene.layout.Pane
import javafx.scene.layout.Region

// The layout helpers of LayoutKt in the call form WelcomePane uses: the node first, then what to set.

fun <T : HBox> addNodes(box: T, vararg nodes: Node): T = box.addNodes(*nodes)

fun <T : HBox> withAlignment(box: T, pos: Pos): T = box.withAlignment(pos)

fun <T : Node> addStyles(node: T, vararg styles: String): T = node.addStyles(*styles)

fun <T : Region> withPadding(region: T, top: Double, right: Double, bottom: Double, left: Double): T = region.withPadding(top, right, bottom, left)

fun <T : Region> withUniformPadding(region: T, d: Double): T = region.withUniformPadding(d)

fun <T : Pane> addPaneChild(pane: T, node: Node): T = pane.addPaneChild(node)

fun <T : HBox> addHBoxChild(box: T, node: Node): T = box.addChild(node)
