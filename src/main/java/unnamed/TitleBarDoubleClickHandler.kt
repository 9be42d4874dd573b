/*
 * Handles clicks on the title bar. When icon controls are off and double-click is enabled, a
 * double click on a maximized window restores its saved size and position, clamped to the screen's
 * visual bounds. Any other window goes through the title bar's maximize toggle.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

internal class TitleBarDoubleClickHandler(private val titleBar: WindowTitleBar) : EventHandler<MouseEvent> {
    override fun handle(e: MouseEvent) = onMouseClicked(e)

    fun onMouseClicked(e: MouseEvent) {
        if (!titleBar.useIcons && e.clickCount == 2 && titleBar.isDoubleClickEnabled) {
            if (titleBar.isMaximized) {
                titleBar.restoreNormalSize()
                val screen = ScreenUtils.screenOf(titleBar.stage)
                val vb = screen.visualBounds
                titleBar.stage.width = titleBar.normalWidth.coerceIn(100.0, vb.width)
                titleBar.stage.height = titleBar.normalHeight.coerceIn(100.0, vb.height)
                // The upper bound is raised to at least vb.minX so that coerceIn gets a valid
                // range. For example, with vb spanning 0..1920 and normalWidth 2000, the bound
                // becomes -80, is raised to 0, and x lands at 0.
                titleBar.stage.x = titleBar.normalX.coerceIn(vb.minX, (vb.maxX - titleBar.normalWidth).coerceAtLeast(vb.minX))
                titleBar.stage.y = titleBar.normalY.coerceIn(vb.minY, (vb.maxY - titleBar.normalHeight).coerceAtLeast(vb.minY))
            } else {
                titleBar.toggleMaximize()
            }
        }
    }
}
