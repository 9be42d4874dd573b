package unnamed

/** Style classes of icons in the window controls and cards. */
object CssStyles {
    @JvmStatic fun cardIconStyle() = "card-icon"
    @JvmStatic fun minimizeStyleClass() = "window-minimize"
    @JvmStatic fun fullScreenStyleClass() = "window-fullscreen"
    @JvmStatic fun closeStyleClass() = "window-close"
    @JvmStatic fun startStyle() = "launch-start"
    @JvmStatic fun stopStyle() = "launch-stop"
    @JvmStatic fun logsStyle() = "launch-logs"
    @JvmStatic fun placeholderStyle() = "placeholder-icon"
    @JvmStatic fun iconStyle() = "icon-large"
}
