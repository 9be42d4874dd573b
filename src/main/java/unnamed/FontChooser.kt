package unnamed

import javafx.scene.text.Font

/** Picks a font family that is installed here. */
object FontChooser {
    /** The first installed family of [candidates], else the system's default family. */
    @JvmStatic
    fun choose(candidates: List<String>): String = Font.getFamilies().let { installed -> candidates.firstOrNull { it in installed } } ?: Font.getDefault().family
}
