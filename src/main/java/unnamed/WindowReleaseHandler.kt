/*
 * Ends a title-bar drag by turning off the root's caching. If the drag handler marked the window
 * movable, it snaps the window to a screen edge when shadows are on, or maximizes a window dropped
 * near the top when they are off. The finally block always hides the shadow, clears always-on-top
 * and resets currentScreen, so the next drag looks up its screen again.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.CacheHint
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.stage.Screen

internal class WindowReleaseHandler(private val window: WindowTitleBar): EventHandler<javafx.event.Event> {

    override fun handle(event: javafx.event.Event) {
        onMouseReleased(event as MouseEvent)
    }

    fun onMouseReleased(evt: MouseEvent) {
        window.stage.scene.root.isCache = false
        window.stage.scene.root.cacheHint = CacheHint.DEFAULT
        try {
            if (window.movable) {
                // Only a primary-button release whose Y differs from pressY is treated as a snap.
                if (window.isShadowEnabled && evt.button == MouseButton.PRIMARY && evt.screenY != window.pressY) {
                    val screens = Screen.getScreensForRectangle(evt.screenX, evt.screenY, 1.0, 1.0)
                    if (screens.isNotEmpty()) {
                        val targetBounds = screens[0].visualBounds
                        val edge = window.hitTestEdge(evt.screenX, evt.screenY, targetBounds)
                        if (edge != null && edge !in window.resizeEdges) {
                            var shadow = window.shadowOwner
                            // The shadow panel is made on the first snap, owned by the stage, and
                            // reused on later drags.
                            if (shadow == null) {
                                shadow = FloatingPanel()
                                shadow.stage.initOwner(window.stage)
                                window.shadowOwner = shadow
                            }

                            // Normal bounds are saved only when the window is not maximized and
                            // the edge is neither TOP nor BOTTOM, so those snaps keep the bounds
                            // saved earlier.
                            if (!window.isMaximized && edge != ResizeEdge.TOP && edge != ResizeEdge.BOTTOM) {
                                window.normalX = window.stage.x
                                window.normalY = window.stage.y
                                window.normalWidth = window.stage.width
                                window.normalHeight = window.stage.height
                            }

                            window.snapStageToEdge(shadow, edge, targetBounds)
                            window.applySnap(edge, shadow, screens[0])
                        }
                    }
                } else if (!window.isShadowEnabled) {
                    val bounds = screenOf(window.stage).visualBounds
                    // Dropped at the top edge of the screen
                    if (bounds.minY - 100 <= window.stage.y && window.stage.y <= bounds.minY && window.stage.x + window.stage.width > bounds.minX && window.stage.x < bounds.maxX) {
                        window.toggleMaximize()
                    }
                }
            }
        } finally {
            window.shadowOwner?.hide()
            window.stage.isAlwaysOnTop = false
            window.currentScreen = null
        }
    }
}
