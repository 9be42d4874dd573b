package unnamed

import javafx.scene.layout.Region

object FxUtil {
    /** Fixes the region's width: its minimum, preferred and maximum width all become [width]. */
    @JvmStatic
    fun setWidth(region: Region, width: Double) {
        region.minWidth = width
        region.prefWidth = width
        region.maxWidth = width
    }
}
