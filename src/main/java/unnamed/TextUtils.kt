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

    /** The name as a folder name: what is neither letter nor digit becomes '_'. */
    @JvmStatic
    fun toFolderName(name: String): String = name.replace(Regex("[^A-Za-z0-9]"), "_")
}
