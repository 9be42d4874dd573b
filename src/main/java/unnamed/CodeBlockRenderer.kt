/*
 * Renders fenced Markdown code blocks to HTML for flexmark, adding action buttons whose onclick
 * handlers name page script functions. renderFencedBlock extracts the language and content.
 * renderBlock then emits either a compact JavaScript review card or a pre/code block followed by
 * buttons. Those buttons are chosen by classifying the content as SQL with the is* predicates,
 * which all strip comments first. Every non-JavaScript block ends with a Copy button.
 */
package unnamed

import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler
import java.util.Base64

class CodeBlockRenderer : NodeRenderer {
    override fun getNodeRenderingHandlers(): Set<NodeRenderingHandler<*>> =
        setOf(
            NodeRenderingHandler(FencedCodeBlock::class.java) { node, context, writer ->
                renderFencedBlock(node, context, writer)
            },
        )

    private fun renderBlock(
        language: String,
        content: String,
        writer: HtmlWriter,
    ) {
        // Only the info string decides script handling. A JavaScript block's code is not printed;
        // it is only embedded in the Review button.
        fun isScriptLanguage() = language.equals("javascript", ignoreCase = true) || language.equals("js", ignoreCase = true)
        if (isScriptLanguage()) {
            // Base64 text contains no quotes or angle brackets, so arbitrary code fits inside the
            // double-quoted data-code attribute.
            val encoded = Base64.getEncoder().encodeToString(content.toByteArray(Charsets.UTF_8))
            writer.line()
            writer.attr("class", "js-script-block").withAttr().tag("div")
            writer.raw("<i class=\"bi bi-braces\"></i>&nbsp;<span>JavaScript</span>")
            writer.raw("<button class=\"btn btn-1\" data-code=\"" + encoded + "\" onclick=\"aiReviewScript(this)\">&#128065;&nbsp;Review</button>")
            writer.tag("/div")
            writer.line()
            return
        }
        writer.line()
        writer.attr("class", "code-block").withAttr().tag("div")
        writer.tag("pre")
        writer.attr("class", "language-$language").withAttr().tag("code")
        writer.text(content)
        writer.tag("/code")
        writer.tag("/pre")
        // The SQL checks inspect the content whatever the language, and the first match wins. A
        // bash block whose first word is select gets Run and Editor, never Execute.
        if (isCreateTableOrIndex(content)) {
            renderMergeButton(writer)
            renderEditorButton(writer)
            renderPreviewButton(writer)
        } else if (isAlterTable(content)) {
            renderMergeButton(writer)
            renderEditorButton(writer)
        } else if (isSelectQuery(content)) {
            renderRunButton(writer)
            renderEditorButton(writer)
        } else if (language.equals("bash", ignoreCase = true)) {
            renderExecuteButton(writer)
        } else if (isDataModification(content)) {
            renderEditorButton(writer)
        }
        renderCopyButton(writer)
        writer.tag("/div")
        writer.line()
    }

    fun stripComments(sql: String): String =
        sql
            .trimStart()
            .replace(Regex("--.*?$", RegexOption.MULTILINE), "")
            .replace(Regex("/\\*.*?\\*/", RegexOption.DOT_MATCHES_ALL), "")

    /**
     * Matches anywhere in the text, so a script that starts with inserts and later creates a table
     * still counts. The words may be separated by any run of whitespace.
     */
    fun isCreateTableOrIndex(sql: String): Boolean =
        stripComments(sql).contains(Regex("""\bcreate\s+(table|index)\b""", RegexOption.IGNORE_CASE))

    fun isAlterTable(sql: String): Boolean =
        stripComments(sql).contains(Regex("""\balter\s+table\b""", RegexOption.IGNORE_CASE))

    /**
     * This matches only when SELECT is the first word after any leading comments.
     */
    fun isSelectQuery(sql: String) = stripComments(sql).trimStart().contains(Regex("(?i)^select\\b"))

    /**
     * Without MULTILINE the ^ anchors at the start of the whole text, so only a leading INSERT,
     * UPDATE or DELETE counts.
     */
    fun isDataModification(sql: String) = stripComments(sql).trimStart().contains(Regex("(?i)^(?:insert|update|delete)\\b"))

    private fun renderButton(
        writer: HtmlWriter,
        label: String,
        iconName: String,
        onclick: String,
    ) {
        writer.attr("class", "btn").attr("onclick", onclick).withAttr().tag("button")
        writer.attr("class", "bi $iconName").withAttr().tag("i").tag("/i")
        writer.text("\u00A0" + label)
        writer.tag("/button")
    }

    private fun renderMergeButton(writer: HtmlWriter) = renderButton(writer, "Merge", "bi-box-arrow-in-left", "aiSync(this)")

    private fun renderPreviewButton(writer: HtmlWriter) = renderButton(writer, "Preview", "bi-eye", "aiPreviewDiagram(this)")

    private fun renderEditorButton(writer: HtmlWriter) = renderButton(writer, "Editor", "bi-pencil-square", "aiEdit(this)")

    private fun renderRunButton(writer: HtmlWriter) = renderButton(writer, "Run", "bi-play", "aiRunQuery(this)")

    private fun renderExecuteButton(writer: HtmlWriter) = renderButton(writer, "Execute", "bi-play", "aiRunBashScript(this)")

    private fun renderCopyButton(writer: HtmlWriter) = renderButton(writer, "Copy", "bi-copy", "aiClipboardCopy(this)")

    private fun renderFencedBlock(
        node: FencedCodeBlock,
        context: NodeRendererContext,
        writer: HtmlWriter,
    ) {
        // An empty info string becomes "text", so the code element gets the class language-text.
        val language = node.info.toString().trim().ifEmpty { "text" }
        val content = node.contentChars.normalizeEOL()
        renderBlock(language, content, writer)
    }
}
