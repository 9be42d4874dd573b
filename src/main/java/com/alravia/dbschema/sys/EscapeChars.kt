/*
 * Escapes &, <, > and " for HTML, ampersand first so no entity is escaped twice.
 */
package com.alravia.dbschema.sys

object EscapeChars {
    @JvmStatic
    fun forHtml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
