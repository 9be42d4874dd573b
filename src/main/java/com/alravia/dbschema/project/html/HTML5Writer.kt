package com.alravia.dbschema.project.html

/**
 * The program's HTML templates, read from the resources next to this class.
 */
object HTML5Writer {
    @JvmStatic
    fun instance(): HTML5Writer = this

    fun loadTemplate(name: String): String =
        HTML5Writer::class.java.getResource(name)?.readText() ?: throw IllegalArgumentException("Missing HTML template [$name]")

    /** A resource next to this class as text (HtmlDocumentBuilder's tips.css). */
    fun readResource(name: String): String = loadTemplate(name)
}
