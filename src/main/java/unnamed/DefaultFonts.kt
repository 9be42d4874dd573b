/*
 * Picks a UI font family by passing a per-OS list of candidate family names to FontChooser.choose.
 */
package unnamed

import kotlin.collections.listOf

object DefaultFonts {

    private fun fontCandidates(): List<String> =
            when (HostOs.valueOf(AppPaths.hostOs().uppercase())) {
                HostOs.WINDOWS -> listOf("Segoe UI", "Trebuchet MS", "Candara", "Verdana", "Roboto")
                HostOs.MAC -> listOf("Segoe UI", "Trebuchet MS", "Candara", "Verdana", "Roboto")
                HostOs.LINUX -> listOf("Ubuntu", "DejaVu Sans", "Roboto", "Verdana")
            }

    fun uiFontFamily(): String =
            FontChooser.choose(fontCandidates())

    fun fallbackFontFamily(): String =
            FontChooser.choose(fontCandidates())

}
