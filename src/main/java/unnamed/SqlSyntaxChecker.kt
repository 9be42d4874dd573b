/*
 * Checks the SQL statement at the cursor and adds at most one diagnostic to the editor. invoke
 * syncs and reads the text, then finds the statement around the cursor with EditRequest.
 * reportIssue runs the character scan in findSyntaxIssue and anchors any diagnostic at the
 * statement's start position.
 */
package unnamed

/**
 * Checks the SQL statement at the cursor for unclosed quotes, unclosed block comments
 * and unbalanced parentheses, and reports at most one [SyntaxIssue].
 */
object SqlSyntaxChecker : (CodeEditor) -> Unit {
    override fun invoke(editor: CodeEditor) {
        if (editor.language != SyntaxLanguage.SQL || editor.isSyntaxCheckDisabled()) return
        editor.syncText()
        val content = editor.currentText()
        if (content.isBlank()) return

        val request = EditRequest(editor.document())
        request.locate(editor.document().cursor)
        if (!request.hasStatement()) return
        reportIssue(
            editor = editor,
            content = request.statementText(),
            rowOffset = request.statementStart().line,
            colOffset = request.statementStart().character
        )
    }
    fun reportIssue(
        editor: CodeEditor,
        content: String,
        rowOffset: Int,
        colOffset: Int
    ) {
        // The issue holds no position, so the highlight always starts at the statement's first
        // character, not at the fault. Its length is forced to at least 1.
        val issue = findSyntaxIssue(content) ?: return
        editor.addDiagnostic(
            rowOffset,
            colOffset,
            colOffset + issue.highlightLength.coerceAtLeast(1),
            issue.message,
            false
        )
    }
    fun findSyntaxIssue(sql: String): SyntaxIssue? {
        if (sql.isBlank()) return null
        val statement = sql
        var index = 0
        var row = 0
        var col = 0
        var inSingleQuote = false
        var inDoubleQuote = false
        var blockCommentDepth = 0
        var parenDepth = 0
        while (index < statement.length) {
            val ch = statement[index]
            if (blockCommentDepth > 0) {
                if (ch == '*' && index + 1 < statement.length && statement[index + 1] == '/') {
                    blockCommentDepth--
                    index += 2
                    col += 2
                    continue
                }
            } else if (!inSingleQuote && !inDoubleQuote && ch == '/' && index + 1 < statement.length && statement[index + 1] == '*') {
                blockCommentDepth++
                index += 2
                col += 2
                continue
            } else if (!inSingleQuote && !inDoubleQuote && ch == '-' && index + 1 < statement.length && statement[index + 1] == '-') {
                // Stops on the newline without consuming it, so the next pass still counts that
                // line break.
                while (index < statement.length && statement[index] != '\n') index++
                continue
            } else {
                if (!inDoubleQuote && blockCommentDepth == 0 && ch == '\'') {
                    // Two single quotes inside a string are an escaped quote and keep the literal
                    // open, so 'it''s' stays one string.
                    if (inSingleQuote && index + 1 < statement.length && statement[index + 1] == '\'') {
                        index += 2
                        col += 2
                        continue
                    }
                    inSingleQuote = !inSingleQuote
                } else if (!inSingleQuote && blockCommentDepth == 0 && ch == '"') {
                    // Double-quoted identifiers have no escape handling, so each " toggles the
                    // state.
                    inDoubleQuote = !inDoubleQuote
                } else if (!inSingleQuote && !inDoubleQuote && blockCommentDepth == 0) {
                    when (ch) {
                        '(' -> parenDepth++
                        ')' -> {
                            // A ')' with no open '(' fails at once, so "a)(" is reported here
                            // before the later '(' is seen.
                            parenDepth--
                            if (parenDepth < 0) return SyntaxIssue("Unmatched ')'", 1)
                        }
                    }
                }
            }

            if (ch == '\n') {
                row++
                col = 0
            } else {
                col++
            }
            index++
        }

        // The end checks run in this order, so only the first open construct is reported. For "('
        // " the string is reported, not the parenthesis.
        if (inSingleQuote) return SyntaxIssue("Unclosed string literal", 1)
        if (inDoubleQuote) return SyntaxIssue("Unclosed quoted identifier", 1)
        if (blockCommentDepth > 0) return SyntaxIssue("Unclosed block comment", 2)
        if (parenDepth > 0) return SyntaxIssue("Unmatched '('", 1)
        return null
    }

}
