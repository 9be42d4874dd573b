/*
 * Builds error messages for one DBMS id by combining the DBMS's own exception message with advice
 * from registered filters. Filters are added with addAdvisor and asked in insertion order by
 * getAdvice. The message builders look advice up through the shared per-id instance from forDbms,
 * so filters only take effect when added to that instance. The HTML variant escapes the message,
 * turns line breaks into br tags and fills the ${dbms} placeholder in the advice.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.sys.EscapeChars
import com.alravia.dbschema.sys.StringHelper

/**
 * Provides advice on exceptions.
 */
class DbmsErrorAdvisor(val dbmsId: String) {

    private val advisors = mutableListOf<ConnectorAdviceFilter>()

    fun addAdvisor(advisor: ConnectorAdviceFilter) {
        advisors += advisor
    }

    /**
     * Returns the first non-null advice in insertion order, or null when no filter matches or none
     * were added.
     */
    fun getAdvice(text: String?, connector: Connector?): String? {
        advisors.forEach { advisor ->
            advisor.resolveAdvice(connector, text)?.let { advice ->
                return advice
            }
        }
        return null
    }

    fun toHtmlMessageDetailed(
        e: Throwable?,
        title: String?,
        details: String?,
        connector: Connector?,
        defaultAdvice: Advice?
    ): String {
        val out = StringBuilder()
        out.append("<html><h3>").append(title ?: "Database Error").append("</h3>")
        if (details != null) {
            out.append(details)
        }
        if (e != null) {
            val message = Dbms.get(dbmsId).getMessageFromException(e, connector)
            out.append(Regex("\n").replace(EscapeChars.forHtml(message), "<br>\n"))

            // Searches the message followed by the full stack trace, so filters can match text
            // that appears only in the trace.
            val advice = forDbms(dbmsId).getAdvice(
                """
                    $message
                    ${e.stackTraceToString()}
                    """.trimIndent(), connector
            )
            // The advice heading appears when either advice exists, but default advice is used
            // only when no filter matched.
            if (advice != null || defaultAdvice != null) {
                out.append("\n<h3>DbSchema Advice</h3>")
            }
            if (advice != null) {
                // Replaces each literal ${dbms} with the lowercased id, e.g. MySql becomes mysql.
                out.append(
                    Regex("\\\$\\{dbms}").replace(
                        advice,
                        dbmsId.lowercase()
                    )
                )
            } else if (defaultAdvice != null) {
                out.append("<br>").append(defaultAdvice.text())
            }
        }
        return out.toString()
    }

    fun toPlainMessage(ex: Throwable, forConnector: Connector?): String {
        val out = StringBuilder()
        val message = Dbms.get(dbmsId).getMessageFromException(ex, forConnector)
        out.append(message)
        val advice = forDbms(dbmsId).getAdvice(message, forConnector)
        if (advice != null) {
            out.append(StringHelper.toPlainText(advice))
        }
        return out.toString()
    }

    fun toHtmlMessage(ex: Throwable?, advice: Advice?): String {
        return toHtmlMessageDetailed(ex, null, null, null, advice)
    }

    companion object {
        private val registry = mutableMapOf<String, DbmsErrorAdvisor>()

        /**
         * Returns the cached advisor for name, creating, registering and caching it on the first
         * request; a blank name throws NullPointerException.
         */
        fun forDbms(name: String): DbmsErrorAdvisor {
            if (name.isBlank()) {
                throw NullPointerException("Missing name when searching for a DBMS.")
            }
            return registry[name] ?: run {
                DbmsErrorAdvisor(name).also {
                    Registry.instance.register(it, true)
                    registry[name] = it
                }
            }
        }
    }
}
