package unnamed

/** Style classes of icons in the window controls and cards. */
object CssStyles {
    @JvmField val instance: CssStyles = this
    /** The settings tree's icons. */
    @JvmStatic fun base() = "setting-icon"
    @JvmStatic fun text() = "text-muted"
    @JvmStatic fun cardIconStyle() = "card-icon"
    @JvmStatic fun minimizeStyleClass() = "window-minimize"
    @JvmStatic fun fullScreenStyleClass() = "window-fullscreen"
    @JvmStatic fun closeStyleClass() = "window-close"
    @JvmStatic fun startStyle() = "launch-start"
    @JvmStatic fun iconClass() = "menu-icon"
    @JvmStatic fun stopStyle() = "launch-stop"
    @JvmStatic fun logsStyle() = "launch-logs"
    @JvmStatic fun placeholderStyle() = "placeholder-icon"
    @JvmStatic fun iconStyle() = "icon-large"
    @JvmStatic fun statusStyle() = "status-icon"
    @JvmStatic fun errorStyle() = "error-icon"
    @JvmStatic fun typeStyle() = "type-icon"
    /** The featured DBMS of the picker (DbmsListCell). */
    @JvmField val fontLarge = CssStyle("font-large")
}

/** A style class of the stylesheet. */
class CssStyle(private val name: String) {
    fun styleName(): String = name
}
