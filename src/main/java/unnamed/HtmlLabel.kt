package unnamed

import javafx.scene.control.Label

/**
 * A label for a short HTML text: the markup is read as text (line breaks at `<br>` and `<p>`,
 * the common entities decoded, other tags dropped).
 */
class HtmlLabel(html: String, wrap: Boolean) : Label(toText(html)) {
    init {
        isWrapText = wrap
    }

    companion object {
        private val ENTITIES = mapOf("&lt;" to "<", "&gt;" to ">", "&quot;" to "\"", "&#39;" to "'", "&nbsp;" to " ", "&amp;" to "&")

        @JvmStatic
        fun toText(html: String): String = html
            .replace(Regex("(?i)<br\\s*/?>|</p>|</li>"), "\n")
            .replace(Regex("<[^>]*>"), "")
            .let { text -> ENTITIES.entries.fold(text) { acc, (entity, char) -> acc.replace(entity, char) } }
            .trim()
    }
}
