/*
 * Buffers each open element on a stack: its attributes and body collect in StringBuilders, and
 * only end renders it, into its parent's body or, at the top level, straight to the writer.
 * Because nothing is written before end, attr still reaches the open element after its children.
 * Calls must nest: end checks the tag it closes, and close checks that nothing is left open.
 */
package unnamed

import java.io.Writer

/**
 * Writes an XML document element by element. Attributes may be added to the open element at any time
 * before it ends, also after its child elements; null values are left out.
 */
class XmlWriter(private val writer: Writer) : AutoCloseable {

    private class Element(val tag: Any) {
        val attributes = StringBuilder()
        val content = StringBuilder()
    }

    private val open = ArrayDeque<Element>()

    /**
     * Output goes to the body of the innermost open element, or to the writer when none is open.
     */
    private fun out(): Appendable = open.lastOrNull()?.content ?: writer

    fun write(text: String): XmlWriter = apply { out().append(text) }

    fun start(tag: Any): XmlWriter = apply { open.addLast(Element(tag)) }

    fun startElement(tag: Any): XmlWriter = start(tag)

    fun openTag(tag: Any): XmlWriter = start(tag)

    fun attr(tag: Any, value: Any?): XmlWriter = apply {
        // The value is escaped, so a"b becomes a&quot;b.
        if (value != null) open.last().attributes.append(' ').append(tag.toString()).append("=\"").append(escape(value.toString())).append('"')
    }

    fun attribute(tag: Any, value: Any?): XmlWriter = attr(tag, value)

    fun value(tag: Any, value: Any?): XmlWriter = attr(tag, value)

    fun flag(tag: Any): XmlWriter = attr(tag, "y")

    /**
     * A child element holding the text as its body.
     */
    fun element(tag: Any, text: Any?): XmlWriter = apply {
        if (text != null) {
            // The indent is one step deeper than the innermost open element; a ]]> in the text is
            // split across two CDATA sections so it cannot end the first one early.
            out().append(indent(open.size)).append('<').append(tag.toString()).append("><![CDATA[")
                .append(text.toString().replace("]]>", "]]]]><![CDATA[>")).append("]]></").append(tag.toString()).append(">\n")
        }
    }

    fun end(tag: Any): XmlWriter = apply {
        val element = open.removeLast()
        // The tags are compared with ==, so an XmlTag entry and a string of the same name do not
        // match.
        check(element.tag == tag) { "Closing $tag while ${element.tag} is open" }
        val indent = indent(open.size)
        val out = out()
        out.append(indent).append('<').append(tag.toString()).append(element.attributes)
        // An element with no body is written self-closing, such as <pk name="x"/>.
        if (element.content.isEmpty()) {
            out.append("/>\n")
        } else {
            out.append(">\n").append(element.content).append(indent).append("</").append(tag.toString()).append(">\n")
        }
    }

    fun endElement(tag: Any): XmlWriter = end(tag)

    fun closeTag(tag: Any): XmlWriter = end(tag)

    override fun close() {
        check(open.isEmpty()) { "Unclosed element ${open.last().tag}" }
        writer.close()
    }

    private fun indent(depth: Int) = "  ".repeat(depth)

    private fun escape(text: String): String = buildString {
        for (c in text) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\n' -> append("&#10;")
                '\r' -> append("&#13;")
                '\t' -> append("&#9;")
                else -> append(c)
            }
        }
    }
}
