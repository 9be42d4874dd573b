package unnamed

import javafx.geometry.Rectangle2D
import javafx.scene.Scene
import javafx.scene.layout.Region
import javafx.stage.Screen
import javafx.stage.Stage

object ScreenUtils {
    /** The screen that holds most of the stage, else the primary screen. */
    @JvmStatic
    fun screenOf(stage: Stage): Screen =
        Screen.getScreensForRectangle(stage.x, stage.y, stage.width.coerceAtLeast(1.0), stage.height.coerceAtLeast(1.0))
            .maxByOrNull { overlap(it.visualBounds, stage) } ?: Screen.getPrimary()

    private fun overlap(b: Rectangle2D, stage: Stage): Double =
        (minOf(b.maxX, stage.x + stage.width) - maxOf(b.minX, stage.x)).coerceAtLeast(0.0) *
            (minOf(b.maxY, stage.y + stage.height) - maxOf(b.minY, stage.y)).coerceAtLeast(0.0)

    /** Shrinks the scene's root to the primary screen's visible area, before the scene is shown. */
    @JvmStatic
    fun placeOnScreen(scene: Scene) {
        val vb = Screen.getPrimary().visualBounds
        (scene.root as? Region)?.let {
            it.prefWidth = minOf(scene.width, vb.width)
            it.prefHeight = minOf(scene.height, vb.height)
        }
    }

    /** A stage that no screen shows any more moves to the middle of the primary screen. */
    @JvmStatic
    fun keepOnScreen(stage: Stage) {
        if (isStageOffScreen(stage)) {
            val vb = Screen.getPrimary().visualBounds
            stage.x = vb.minX + (vb.width - stage.width).coerceAtLeast(0.0) / 2
            stage.y = vb.minY + (vb.height - stage.height).coerceAtLeast(0.0) / 2
        }
    }

    /** True when the stage covers the whole visible area of its screen. */
    @JvmStatic
    fun fillsScreen(stage: Stage): Boolean {
        val vb = screenOf(stage).visualBounds
        return stage.x <= vb.minX && stage.y <= vb.minY && stage.width >= vb.width && stage.height >= vb.height
    }
}

/** True when no screen shows any part of the stage. */
fun isStageOffScreen(stage: Stage): Boolean =
    Screen.getScreensForRectangle(stage.x, stage.y, stage.width.coerceAtLeast(1.0), stage.height.coerceAtLeast(1.0)).isEmpty()

fun screenOf(stage: Stage): Screen = ScreenUtils.screenOf(stage)

/** The screen right above the bounds that overlaps the range x..x+width. */
fun findScreenAbove(stage: Stage, bounds: Rectangle2D, x: Double, width: Double): Screen? =
    Screen.getScreens().firstOrNull { it.visualBounds.maxY <= bounds.minY && overlapsX(it.visualBounds, x, width) }

/** The screen right below the bounds that overlaps the range x..x+width. */
fun findScreenBelow(stage: Stage, bounds: Rectangle2D, x: Double, width: Double): Screen? =
    Screen.getScreens().firstOrNull { it.visualBounds.minY >= bounds.maxY && overlapsX(it.visualBounds, x, width) }

private fun overlapsX(b: Rectangle2D, x: Double, width: Double) = x < b.maxX && x + width > b.minX

/** x moved so that x..x+width lies within min..max as far as it fits. */
fun clamp(x: Double, min: Double, max: Double, width: Double): Double = x.coerceIn(min, (max - width).coerceAtLeast(min))
