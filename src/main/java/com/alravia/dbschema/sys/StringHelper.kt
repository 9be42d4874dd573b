package com.alravia.dbschema.sys

object StringHelper {
    /** HTML to text: line breaks for <br> and <p>, tags dropped, the common entities read. */
    @JvmStatic
    fun toPlainText(html: String): String =
        html.replace(Regex("(?i)<br\\s*/?>|</?p>"), "\n").replace(Regex("<[^>]*>"), "")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
}
