package unnamed

object EditorUtils {
    /** True for a typed text without control characters, which the editor inserts as it is. */
    @JvmStatic
    fun isPrintable(text: String?): Boolean = !text.isNullOrEmpty() && text.none { Character.isISOControl(it) || it == '\uFFFF' }
}
