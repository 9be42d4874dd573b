/*
 * Stores a stage's position and size in preferences and restores them later. Restoring reads the
 * saved values, using the primary screen's visible area as the default. It enforces a minimum size
 * of 1000 by 800. When the window would not fit wholly on any single screen, it falls back to the
 * primary screen's top-left corner.
 */
package unnamed

import javafx.stage.Screen
import javafx.stage.Stage
import org.apache.logging.log4j.LogManager

object StageBounds {
    @JvmStatic
    fun saveStageBounds(stage: Stage) {
        Preferences.put("STAGE_X", stage.x)
        Preferences.put("STAGE_Y", stage.y)
        Preferences.put("STAGE_WIDTH", stage.width)
        Preferences.put("STAGE_HEIGHT", stage.height)
    }

    @JvmStatic
    fun restoreStageBounds(stage: Stage) {
        val visual = Screen.getPrimary().visualBounds
        var x = Preferences.getDouble("STAGE_X", visual.minX)
        var y = Preferences.getDouble("STAGE_Y", visual.minY)
        var width = maxOf(1_000.0, Preferences.getDouble("STAGE_WIDTH", visual.width))
        var height = maxOf(800.0, Preferences.getDouble("STAGE_HEIGHT", visual.height))

        val screenScale = maxOf(0.1, Screen.getPrimary().outputScaleY)

        if (!isOnScreen(x, y, width, height)) {
            x = visual.minX
            y = visual.minY
            // On a 1366x728 visible area, a saved 1200x900 window moves to the corner at 1200x728,
            // so the fallback can go below the minimum size.
            width = visual.width.coerceAtMost(width)
            height = visual.height.coerceAtMost(height)
        }

        stage.x = x
        stage.y = y
        stage.width = width
        stage.height = height
    }

    private fun isOnScreen(x: Double, y: Double, width: Double, height: Double): Boolean {
        for (screen in Screen.getScreens()) {
            val bounds = screen.visualBounds
            // These four values are the window's intersection with this screen's visible bounds,
            // and each overlap is clamped at zero.
            val ix1 = maxOf(x, bounds.minX)
            val iy1 = maxOf(y, bounds.minY)
            val ix2 = minOf(x + width, bounds.maxX)
            val iy2 = minOf(y + height, bounds.maxY)

            val overlapWidth = (ix2 - ix1).coerceAtLeast(0.0)
            val overlapHeight = (iy2 - iy1).coerceAtLeast(0.0)

            if (overlapWidth >= width && overlapHeight >= height) {
                // Window is fully on this screen
                return true
            }
        }
        return false
    }

    private val logger = LogWrapper(LogManager.getLogger(this::class.java.name.replace("\$Companion", "")))
}
