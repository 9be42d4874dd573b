package com.alravia.dbschema.sys

object SqlUtil {
    /** True when the text holds nothing but comments (`--`, `#`, `rem`, block comments) and blanks. */
    @JvmStatic
    fun isCommentBlock(sql: String): Boolean =
        sql.replace(Regex("/\\*[\\s\\S]*?\\*/"), "").lines().all { unnamed.StatementText(it).let { l -> l.isBlank() || l.isComment() } }
}
