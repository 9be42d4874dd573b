package com.alravia.dbschema.sys

object SqlUtil {
    /** True when the text holds nothing but comments (`--`, `#`, `rem`, block comments) and blanks. */
    @JvmStatic
    fun isCommentBlock(sql: String): Boolean =
        sql.replace(Regex("/\\*[\\s\\S]*?\\*/"), "").lines().all { unnamed.StatementText(it).let { l -> l.isBlank() || l.isComment() } }

    /** The messages of an error and of its causes, and of the next exceptions of an SQL error, each once. */
    @JvmStatic
    fun collectMessages(e: Throwable): List<String> {
        val messages = LinkedHashSet<String>()
        var cause: Throwable? = e
        while (cause != null) {
            cause.message?.let { messages.add(it) }
            (cause as? java.sql.SQLException)?.nextException?.let { next -> if (next !== cause!!.cause) next.message?.let { messages.add(it) } }
            cause = cause.cause.takeIf { it !== cause }
        }
        return messages.toList()
    }
}
