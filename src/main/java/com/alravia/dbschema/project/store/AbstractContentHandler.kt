/*
 * Bridges SAX parsing to one callback per element: parse registers this handler on a UTF-8 reader,
 * startElement records the element's name, depth and attributes, and onElementStart is fired later
 * by the next startElement or endElement. Subclasses read the current element's attributes with
 * get, getInt, getBoolean and similar during that callback. Each new element clears the map, so
 * values belong only to the element being reported. Because the callback comes at the end of a
 * leaf element, body then holds its text; for an element with children it holds only the text
 * before the first child.
 */
package com.alravia.dbschema.project.store

import java.io.BufferedInputStream
import java.io.InputStream
import java.util.HashMap

import javax.xml.parsers.SAXParserFactory

import kotlin.jvm.JvmStatic

import org.xml.sax.Attributes
import org.xml.sax.ContentHandler
import org.xml.sax.InputSource
import org.xml.sax.Locator

abstract class AbstractContentHandler : ContentHandler {

    private val attributes = HashMap<String, String>()

    private var elementName = ""
    var body: String? = null
        private set

    /**
     * Starts true so the first startElement has nothing pending to report.
     */
    private var dispatched = true
    /**
     * The root element gets depth 0; for <a><b/></a>, a is reported at 0 and b at 1, and the
     * closing a reports nothing because it was already sent.
     */
    private var depth = -1

    private var locator: Locator? = null

    fun parse(stream: InputStream) {
        val factory = SAXParserFactory.newInstance()
        // External entities are not resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        val saxParser = factory.newSAXParser()
        val reader = saxParser.xmlReader
        reader.contentHandler = this
        val src: InputSource = InputSource(BufferedInputStream(stream))
        src.encoding = "UTF-8"
        reader.parse(src)
    }

    override fun setDocumentLocator(locator: Locator) {
        this.locator = locator
    }

    // Reports the pending element once, after its attributes have been collected
    private fun flushElement() {
        if (!dispatched) {
            onElementStart(elementName, depth)
            dispatched = true
        }
    }

    override fun startDocument() {

    }

    override fun endDocument() {

    }

    override fun startPrefixMapping(prefix: String, uri: String) {

    }

    override fun endPrefixMapping(prefix: String) {

    }

    override fun startElement(uri: String, localName: String, qName: String, atts: Attributes) {
        flushElement()
        elementName = qName
        // Text is reset for each element, so body never carries over from the previous sibling.
        body = null
        depth++
        attributes.clear()
        for (i in 0 until atts.length) {
            attributes[atts.getQName(i)] = atts.getValue(i)
        }
        dispatched = false
    }

    override fun endElement(uri: String, localName: String, qName: String) {
        flushElement()
        depth--
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        var str = String(ch, start, length)
        // Whitespace-only chunks add nothing, so indentation between tags leaves body empty rather
        // than null.
        if (str.trim().isEmpty()) {
            str = ""
        }
        body = if (body == null) str else body + str
    }

    operator fun get(key: Any): String? {
        return attributes[convertKey(key)]
    }

    fun getRequired(key: Any): String {
        return get(key)
                ?: throw RuntimeException("could not find attribute [$key]")
    }

    fun has(key: Any): Boolean {
        return attributes[key.toString()] != null
    }

    fun getInt(key: Any): Int {
        val value = get(key) ?: return -1
        // A leading # means hex, so "#ff" gives 255; a missing attribute gives -1, and non-numeric
        // text throws NumberFormatException.
        return if (value.startsWith("#")) value.substring(1).toInt(16) else value.toInt()
    }

    protected fun getLong(key: Any): Long {
        val value = get(key) ?: return -1
        // Unlike getInt and getShort, there is no hex form here; a missing attribute gives -1.
        return value.toLong()
    }

    protected fun getShort(key: Any): Short {
        val value = get(key) ?: return -1
        return if (value.startsWith("#")) value.substring(1).toShort(16) else value.toShort()
    }


    fun getBoolean(key: Any): Boolean {
        val value = get(key)
        // A missing attribute compares as not equal, so it reads as false.
        return value.equals("y", ignoreCase = true) || value.equals("true", ignoreCase = true)
    }

    fun getBoolean(key: Any, defaultValue: Boolean): Boolean {
        val value = get(key)
        return if (value != null) {
            value.equals("y", ignoreCase = true) || value.equals("true", ignoreCase = true)
        } else {
            defaultValue
        }
    }

    protected abstract fun onElementStart(elementName: String, depth: Int)

    override fun ignorableWhitespace(ch: CharArray, start: Int, length: Int) {

    }

    override fun processingInstruction(target: String, data: String) {

    }

    override fun skippedEntity(name: String) {

    }

    /**
     * Stays -1 until the parser supplies a locator.
     */
    val lineNumber: Int
        get() = if (locator != null) {
            locator!!.lineNumber
        } else -1

    val columnNumber: Int
        get() = if (locator != null) {
            locator!!.columnNumber
        } else -1

    companion object {
        @JvmStatic
        fun convertKey(key: Any): String {
            return key.toString()
        }

        /** A name as a variable of the project's templates: letters, digits and underscores, starting lower case. */
        @JvmStatic
        fun normalizeName(name: String): String = name.replace(Regex("[^A-Za-z0-9_]"), "").replaceFirstChar { it.lowercase() }
    }
}
