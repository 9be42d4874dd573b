/*
 * Shows a chain of help pop-overs, each pointing at a scene node, with the text and the target
 * node read from a message bundle under keys built from a prefix and a step index. Constructing an
 * instance does all the work: it builds a label, adds a next link if a later step exists, then
 * looks up the node and shows itself. The next link hides the current pop-over and constructs the
 * following step on a later pulse. While it is shown, a listener on the owner window hides it once
 * no window is focused, and that listener is removed on hide.
 */
package unnamed

import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.geometry.Bounds
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.control.ContentDisplay
import javafx.scene.control.Control
import javafx.scene.control.Hyperlink
import javafx.scene.control.Label
import javafx.scene.layout.HBox
import javafx.stage.Window
import javafx.stage.WindowEvent
import javafx.util.Duration
import org.controlsfx.control.PopOver

/**
 * The index selects the keys "<key><index>.text" and "<key><index>.nodeId" and defaults to 0.
 */
class HelpPopOver(private val context: MessageBundle, private val key: String, private val index: Int = 0) : PopOver() {
    private val content: HBox

    companion object {
        private fun showNext(popOver: HelpPopOver, index: Int) {
            HelpPopOver(popOver.context, popOver.key, index)
        }

        private fun hideAndShowNext(popOver: HelpPopOver, i: Int, xAction: ActionEvent?) {
            popOver.hide()
            // Constructing the next step waits for a later FX pulse, after this hide; no reference
            // is kept because the new instance's init shows it.
            Platform.runLater(Runnable { showNext(popOver, i) })
        }

        private fun positionAt(item: Node, helpPane: HelpPopOver, xLast: ActionEvent) {
            val bounds: Bounds? = item.localToScreen(item.boundsInLocal)
            // localToScreen gives null when the node is not in a displayed window, and the
            // pop-over then stays where show placed it.
            if (bounds == null) {
                return
            }
            // Needs the measured width, so it runs after showing; e.g. a node spanning x 100–140
            // with a 200-wide pop-over gives x = 120 − 100 = 20.
            val halfDlg = helpPane.width / 2
            val x = bounds.minX + bounds.width / 2 - halfDlg
            val y = bounds.minY + bounds.height / 2
            helpPane.x = x
            helpPane.y = y
        }

        private fun fadeInPopOver(item: Node, helpPane: HelpPopOver, xLast: WindowEvent) {
            val xStart = Duration.seconds(0.5)
            // The horizontal recentring happens half a second after the pop-over is shown.
            FxTimer.schedule(xStart, EventHandler { positionAt(item, helpPane, it) })
        }

        private fun hideIfNoFocus(helpPop: HelpPopOver, a: ActionEvent) {
            // Hides only when no application window is focused, so moving focus to another window
            // of the application keeps the pop-over open.
            val aActive = Window.getWindows().stream().anyMatch { obj: Window -> obj.isFocused }
            if (!aActive) {
                helpPop.hide()
            }
        }

        private fun onFocusChanged(
            helpPopOver: HelpPopOver,
            xObs: ObservableValue<out Boolean?>,
            wasFocused: Boolean,
            isNowFocused: Boolean,
        ) {
            if (!isNowFocused) {
                // Delay the check so focus can settle on another window first
                var xDur = Duration.millis(100.0)
                FxTimer.schedule(xDur, EventHandler { hideIfNoFocus(helpPopOver, it) })
            }
        }

        private fun removeFocusListener(
            window: Window,
            changeListener: ChangeListener<Boolean>,
            windowEvent: WindowEvent,
        ) {
            // Detaches the listener added in watchFocus, so a hidden pop-over no longer reacts to
            // its owner's focus.
            window.focusedProperty().removeListener(changeListener)
        }
    }

    init {
        arrowLocation = PopOver.ArrowLocation.TOP_CENTER
        setDetached(false)
        isAnimated = true
        isCloseButtonEnabled = true
        // A missing text entry gives an empty label, and text starting with <html> is rendered by
        // HtmlLabel instead of a plain Label.
        val s = context.getString("$key$index.text") ?: ""
        var xLabel: Control = if (s.startsWith("<html>")) {
            val xx = HtmlLabel(s, false);
            xx.styleClass.add("popover-label")
            xx
        } else {
            val xx = Label(s);
            xx.styleClass.add("popover-label")
            xx
        }
        content = HBox().withSpacing().withUniformPadding()
            .withAlignment(Pos.BOTTOM_RIGHT)
            .addChild(xLabel)
        // A result of -1 means no later step has both text and a node present in the scene.
        val nextIndex = findNextIndex()
        if (nextIndex > -1) {
            var xLeft = Hyperlink(null, Icons.nextIcon().createGraphic())
            xLeft.styleClass.addAll("no-padding", "color-aqua")
            xLeft.contentDisplay = ContentDisplay.RIGHT
            xLeft.setOnAction(EventHandler { hideAndShowNext(this, nextIndex, it) })
            content.children.add(xLeft)
        }
        val xContext = context.getScene()
        // If the node id matches nothing in the scene, showAt receives null and the pop-over is
        // not shown.
        showAt(xContext?.lookup(context.getString("$key$index.nodeId")))
    }

    fun showAt(item: Node?) {
        if (item == null) {
            return
        }
        val xScene = item.scene ?: return
        val xWindow = xScene.window ?: return
        setContentNode(content)
        arrowLocation = PopOver.ArrowLocation.TOP_CENTER
        // The first placement uses the node's centre, and this handler later recentres
        // horizontally once the width is known.
        setOnShown(EventHandler { fadeInPopOver(item, this, it) })
        val xBounds: Bounds? = item.localToScreen(item.boundsInLocal)
        if (xBounds != null) {
            val x = xBounds.minX + xBounds.width / 2.0
            val y = xBounds.minY + xBounds.height / 2.0
            // Shown at the node's screen centre; without screen bounds it falls back to
            // show(window).
            show(xWindow, x, y)
        } else {
            show(xWindow)
        }
        watchFocus(item)
    }

    private fun watchFocus(helpPane: Node) {
        val xScene = helpPane.scene ?: return
        val helpWindow = xScene.window ?: return
        // The listener watches the window holding the target node, not the pop-over itself.
        val xFocusListener = ChangeListener<Boolean> { xObs, wasFocused, isNowFocused ->
            onFocusChanged(this, xObs, wasFocused, isNowFocused)
        }
        helpWindow.focusedProperty().addListener(xFocusListener)
        setOnHidden { removeFocusListener(helpWindow, xFocusListener, it) }
    }

    /**
     * Scans upward from index + 1: missing or blank text ends the chain with -1, while a step
     * whose node is not in the scene is skipped; e.g. if step 2 lacks its node and step 3 has
     * both, index 1 yields 3.
     */
    fun findNextIndex(): Int {
        var xRet = index + 1
        while (true) {
            val xNext = context.substitutePlaceholders("$key$xRet.text")
            if (xNext == null || xNext.isBlank()) {
                return -1
            }
            val xCtx = context.getScene()
            val xNextNode = xCtx?.lookup(context.getString("$key$xRet.nodeId"))
            if (xNextNode != null) {
                return xRet
            }
            xRet++
        }
    }
}
