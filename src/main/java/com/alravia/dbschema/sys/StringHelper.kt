package com.alravia.dbschema.sys

import java.security.SecureRandom

object StringHelper {
    private val random = SecureRandom()
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /** [length] random letters and digits. */
    @JvmStatic
    fun generateRandomString(length: Int): String = String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })

    /** The whole stream as UTF-8 text; the stream is closed. */
    @JvmStatic
    fun readString(input: java.io.InputStream): String = input.bufferedReader(Charsets.UTF_8).use { it.readText() }

    /** The plural of an English noun: "Column" gives "Columns", "Index" "Indexes", "Property" "Properties". */
    @JvmStatic
    fun toPlural(name: String): String = when {
        name.endsWith("y") && name.length > 1 && name[name.length - 2].lowercaseChar() !in "aeiou" -> name.dropLast(1) + "ies"
        Regex("(?i)(s|x|z|ch|sh)$").containsMatchIn(name) -> name + "es"
        else -> name + "s"
    }

    /** HTML to text: line breaks for <br> and <p>, tags dropped, the common entities read. */
    @JvmStatic
    fun toPlainText(html: String): String =
        html.replace(Regex("(?i)<br\\s*/?>|</?p>"), "\n").replace(Regex("<[^>]*>"), "")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")

    /** The width and height attributes of the image at [url], or "" when it can't be read. */
    @JvmStatic
    fun sizeString(url: java.net.URL): String =
        runCatching { javax.imageio.ImageIO.read(url) }.getOrNull()?.let { "width='${it.width}' height='${it.height}'" } ?: ""
}
