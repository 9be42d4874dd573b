/*
 * Turns markdown text into a complete HTML page. flexmark parses the text with the tables
 * extension and renders it through the code block renderer from MarkdownRendererFactory. The
 * resulting body is then placed into the ai.html template together with styling that depends on
 * the theme. The parser and renderer are built once per instance from one shared options set, so
 * each render call only parses, renders and wraps.
 */
package unnamed

import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.data.MutableDataSet
import com.alravia.dbschema.project.html.HTML5Writer

class MarkdownRenderer {
    private val options = MutableDataSet()
    private val parser: Parser
    private val renderer: HtmlRenderer

    init {
        // Set before either builder runs, so the parser and the renderer are built from the same
        // extension list.
        options.set(
            Parser.EXTENSIONS, listOf(
                TablesExtension.create()
            )
        )
        this.parser = Parser.builder(options).build()
        this.renderer = HtmlRenderer.builder(options)
            .nodeRendererFactory(MarkdownRendererFactory())
            .build()
    }

    fun render(markdown: String): String {
        val document = parser.parse(markdown)
        val html = renderer.render(document)
        return wrapHtml(html)
    }

    private fun wrapHtml(html: String): String {
        // Dark themes get one highlight.js stylesheet and light themes another; the theme is read
        // on every call, so a theme change applies from the next render.
        val highlightJsStyle =
            if (ThemeManager.get().isDark)
                "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/highlight.js/11.11.1/styles/base16/apprentice.min.css\">"
            else
                "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/highlight.js/11.11.1/styles/atom-one-light.min.css\" integrity=\"sha512-o5v54Kh5PH0dgnf9ei0L+vMRsbm5fvIvnR/XkrZZjN4mqdaeH7PW66tumBoQVIaKNVrLCZiBEfHzRY4JJSMK/Q==\" crossorigin=\"anonymous\" referrerpolicy=\"no-referrer\" />"
        // Moonlight gets its own class ahead of the generic dark check, and a light theme gets an
        // empty class.
        val themeClass = if (ThemeManager.get() === ThemeManager.Moonlight
        ) "moonlight" else if (ThemeManager.get().isDark) "dark" else ""
        // Fills the template's $themeClass, $htmlBody and $highlightJsStyle placeholders in that
        // order.
        return HTML5Writer.instance()
                .loadTemplate("ai.html")
                .replaceFirst("\$themeClass", themeClass, false)
            .replaceFirst("\$htmlBody", html, false)
            .replaceFirst("\$highlightJsStyle", highlightJsStyle, false)
    }
}
