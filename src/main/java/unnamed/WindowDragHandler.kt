/*
 * Moves the window while its title bar is dragged, keeping its state on WindowTitleBar for
 * WindowReleaseHandler to read and reset. Each event restores a maximized or off-screen window and
 * computes a target from the pointer. When the window leaves the current screen it hops to the
 * screen above or below. It queues the position, previews an edge snap when shadows are on, and
 * marks the window movable.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent
import javafx.scene.robot.Robot
import javafx.stage.Screen
import kotlin.math.abs
import kotlin.math.min

internal class WindowDragHandler(private val window: WindowTitleBar): EventHandler<javafx.event.Event> {

    override fun handle(event: javafx.event.Event) {
        onMouseDragged(event as MouseEvent)
    }

    fun onMouseDragged(evt: MouseEvent) {
        if (!window.wasWindowed) return
        if (isStageOffScreen(window.stage) || window.isMaximized) {
            window.restoreNormalSize()
            if (!window.useIcons) {
                window.maximizeButton.graphic = Icons.restoreIcon().createGraphic()
            }
        }

        // With the pointer at (800, 400), prevWidth 120 and prevHeight 15, the target is (680,
        // 385).
        var targetX = evt.screenX - window.prevWidth
        var targetY = evt.screenY - window.prevHeight

        // The screen is looked up again on the first event, or when the target jumps more than 50
        // pixels from the stored reference point, which then becomes the new reference.
        if (window.currentScreen == null || abs(targetX - window.dragOffsetX) > 50 || abs(targetY - window.dragOffsetY) > 50) {
            window.currentScreen = screenOf(window.stage)
            window.dragOffsetX = targetX
            window.dragOffsetY = targetY
        }

        val currentBounds = window.currentScreen!!.visualBounds

        if (window.isDraggableEnabled) {
            val screens = Screen.getScreensForRectangle(evt.screenX, evt.screenY, 1.0, 1.0)
            val targetScreen = screens.firstOrNull() ?: window.currentScreen!!
            val bounds = targetScreen.visualBounds
            // Keep the pointer inside the visual bounds of the screen it is on
            if (evt.screenX >= bounds.maxX || evt.screenY >= bounds.maxY) {
                // The pointer goes back to one pixel inside the right or bottom edge, and a
                // failing Robot is ignored so the drag goes on.
                val newPointerX = min(evt.screenX, bounds.maxX - 1.0)
                val newPointerY = min(evt.screenY, bounds.maxY - 1.0)
                try {
                    Robot().mouseMove(newPointerX, newPointerY)
                } catch (ignore: Exception) {
                }
            }
        }

        // When the window's top rises above the current screen and a screen lies above, it is
        // clamped horizontally to that screen and placed 10 pixels below its top.
        if (targetY < currentBounds.minY) {
            val aboveScreen = findScreenAbove(window.stage, currentBounds, targetX, window.stage.width)
            if (aboveScreen != null) {
                val nb = aboveScreen.visualBounds
                targetX = clamp(targetX, nb.minX, nb.maxX, window.stage.width)
                targetY = nb.minY + 10
                window.currentScreen = aboveScreen
            }
        }

        if (targetY + window.stage.height > currentBounds.maxY) {
            val belowScreen = findScreenBelow(window.stage, currentBounds, targetX, window.stage.width)
            if (belowScreen != null) {
                val nb = belowScreen.visualBounds
                targetX = clamp(targetX, nb.minX, nb.maxX, window.stage.width)
                targetY = nb.maxY - window.stage.height - 10
                window.currentScreen = belowScreen
            }
        }

        // Moves under 3 pixels on both axes are not queued.
        if (abs(window.stage.x - targetX) > 2 || abs(window.stage.y - targetY) > 2) {
            window.setPendingPosition(targetX, targetY)
        }

        if (window.isShadowEnabled) {
            val screensAtMouse = Screen.getScreensForRectangle(evt.screenX, evt.screenY, 1.0, 1.0)
            if (screensAtMouse.isNotEmpty()) {
                val targetBounds = screensAtMouse[0].visualBounds
                val edge = window.hitTestEdge(evt.screenX, evt.screenY, targetBounds)
                val shadow = window.shadowOwner
                // Edges in resizeEdges never show the preview, and the stage stays always on top
                // only while the preview is showing.
                if (shadow != null && edge != null && edge !in window.resizeEdges) {
                    window.snapStageToEdge(shadow, edge, targetBounds)
                    shadow.show()
                    window.stage.isAlwaysOnTop = true
                } else {
                    shadow?.hide()
                    window.stage.isAlwaysOnTop = false
                }
            }
        }
        window.movable = true
    }
}
