package unnamed

/**
 * Icons of the model units and of their tree and tabs, drawn by the stylesheet like Icons.
 */
object AppContext {
    @JvmStatic
    fun foreignKeyIcon() = Icon("foreign-key")

    @JvmStatic
    fun folderIcon() = Icon("folder")

    @JvmStatic
    fun renameIcon() = Icon("rename")

    @JvmStatic
    fun commentIcon() = Icon("comment")

    @JvmStatic
    fun closeIcon() = Icon("close")

    @JvmStatic
    fun icon() = Icon("dashboard")
}
