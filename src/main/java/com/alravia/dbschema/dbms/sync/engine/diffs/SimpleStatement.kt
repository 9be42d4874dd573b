/*
 * Fills named values into a statement text and returns the result from toString, either by plain
 * ${name} text replacement or by evaluating the text as a Groovy template. Values are stored with
 * set before rendering. Compiled templates are shared by all instances in one map keyed by the
 * source text, so equal sources compile once.
 */
package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.data.model.data.GroovyBindingWithDefaultForAllVariables
import com.alravia.dbschema.project.store.AbstractContentHandler
import groovy.lang.Binding
import groovy.lang.GroovyRuntimeException
import groovy.text.Template
import java.io.StringWriter
import java.util.HashMap
import java.util.regex.Matcher
import org.apache.logging.log4j.LogManager
import unnamed.EngineProvider
import unnamed.LogWrapper
import unnamed.SchemaProperty

/**
 * A null text becomes the empty string; plainText selects literal ${name} replacement instead of
 * template evaluation.
 */
open class SimpleStatement @JvmOverloads constructor(s: String?, private val plainText: Boolean = false) {
    private val binding: Binding = GroovyBindingWithDefaultForAllVariables()

    private var source: String = s ?: ""

    protected fun getBinding(): Binding {
        return binding
    }

    protected fun getSource(): String {
        return source
    }

    val isIgnorable: Boolean
        get() = false

    fun length(): Int {
        // Counts the statement as one unless its source is empty.
        return if (source.isEmpty()) 0 else 1
    }

    fun isEmpty(): Boolean {
        // The rendered text is checked too, so a source whose output is blank also counts as
        // empty; this check renders the statement.
        return source.isBlank() || toString().isBlank()
    }

    open operator fun set(am: SchemaProperty?, o: Any?): SimpleStatement {
        if (am != null) {
            // The value is keyed by the normalized form of the property's string. A null property
            // is ignored, and the call still returns this so calls can chain.
            val s = AbstractContentHandler.normalizeName("$am")
            binding.setVariable(s, o)
        }
        return this
    }

    override fun toString(): String {
        if (plainText) {
            // Each stored variable replaces every ${name} in the source, and the result is written
            // back into source; quoteReplacement keeps any $ or backslash in a value literal.
            for (variableName in binding.variables.keys) {
                val regexp = "\\$\\{$variableName\\}".toRegex()
                source = source.replace(regexp, Matcher.quoteReplacement("" + binding.variables[variableName]))
            }
            return source
        }
        val writer = StringWriter()
        // A template is compiled on the first miss for this exact text and reused afterwards.
        var template: Template? = templateCache[source]
        if (template == null) {
            val simpleTemplateEngine = EngineProvider.instance.current().templateEngine()
            try {
                template = simpleTemplateEngine.createTemplate(source)
                templateCache[source] = template
            } catch (t: Throwable) {
                logger.error(t) { errorPrefix(this) }
                throw GroovyRuntimeException(
                    """
            Error evaluating: 
            ---------
            $source
            ---------
            ${t.localizedMessage}
            """.trimIndent()
                )
            }
        }
        if (template != null) {
            try {
                template.make(binding.variables).writeTo(writer)
            } catch (t: Throwable) {
                logger.error(t) { errorSuffix(this) }
                throw GroovyRuntimeException(
                    """
            Error evaluating: 
            ---------
            $source
            ---------
            ${t.localizedMessage}
            """.trimIndent(), t
                )
            }
        }
        return writer.toString()
    }

    companion object {
        private val logger = LogWrapper(
            LogManager.getLogger(
                javaClass.name.replace(
                    "\$Companion",
                    ""
                )
            )
        )
        private val templateCache: MutableMap<String, Template> = HashMap()
        private fun errorPrefix(statement: SimpleStatement): String {
            return "Error evaluating '" + statement.source + "'. "
        }

        private fun errorSuffix(statement: SimpleStatement): String {
            return "Error evaluating '" + statement.source + "'."
        }
    }
}
