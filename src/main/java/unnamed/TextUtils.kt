package unnamed

import java.io.File

object TextUtils {
    /** The file name without its extension. */
    @JvmStatic
    fun displayName(file: File): String = file.nameWithoutExtension

    /** The text cut to [max] characters, ending with "..." when cut. */
    @JvmStatic
    fun abbreviate(text: String?, max: Int): String = text.orEmpty().let { if (it.length <= max) it else it.take(max - 3) + "..." }

    /** True when the dragboard carries a text. */
    @JvmStatic
    fun hasText(dragboard: javafx.scene.input.Dragboard): Boolean = dragboard.hasString()

    /** The text cut to [max] characters with "..." at the start, middle or end. */
    @JvmStatic
    fun truncate(text: String, max: Int, position: TruncatePosition): String {
        if (text.length <= max) return text
        val keep = max - 3
        return when (position) {
            TruncatePosition.START -> "..." + text.takeLast(keep)
            TruncatePosition.CENTER -> text.take(keep - keep / 2) + "..." + text.takeLast(keep / 2)
            TruncatePosition.END -> text.take(keep) + "..."
        }
    }
    /** The name as a folder name: what is neither letter nor digit becomes '_'. */
    @JvmStatic
    fun toFolderName(name: String): String = name.replace(Regex("[^A-Za-z0-9]"), "_")
}
