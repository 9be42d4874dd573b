package unnamed

/** One undoable change of a document; edits made within 500 ms of each other undo together. */
abstract class EditAction {
    val timestamp: Long = System.currentTimeMillis()
    abstract fun apply(doc: TextDocument): EditAction
    abstract fun undo(doc: TextDocument): EditAction
}

/** Replaces the text of one line. */
class SetLineEdit(private val line: Int, private val text: String) : EditAction() {
    private var old = ""
    override fun apply(doc: TextDocument): EditAction {
        old = doc.lineAtIndex(line).text
        doc.lineAtIndex(line).text = text
        return this
    }
    override fun undo(doc: TextDocument): EditAction {
        doc.lineAtIndex(line).text = old
        return this
    }
}

/** Inserts text into a line at a column. */
class ReplaceEdit(private val line: Int, private val character: Int, private val text: String) : EditAction() {
    override fun apply(doc: TextDocument): EditAction {
        doc.lineAtIndex(line).insertText(character, text)
        return this
    }
    override fun undo(doc: TextDocument): EditAction {
        doc.lineAtIndex(line).deleteRange(character, text.length)
        return this
    }
}

/** Deletes the character of a line at a column. */
class DeleteEdit(private val line: Int, private val character: Int) : EditAction() {
    private var old = ""
    override fun apply(doc: TextDocument): EditAction {
        old = doc.lineAtIndex(line).text.substring(character, character + 1)
        doc.lineAtIndex(line).deleteRange(character, 1)
        return this
    }
    override fun undo(doc: TextDocument): EditAction {
        doc.lineAtIndex(line).insertText(character, old)
        return this
    }
}

/** Inserts a new line before the line at an index. */
class InsertEdit(private val line: Int, private val text: String, val messageType: MessageType) : EditAction() {
    override fun apply(doc: TextDocument): EditAction {
        doc.insertLine(line, StatementText(text))
        return this
    }
    override fun undo(doc: TextDocument): EditAction {
        doc.removeLine(line)
        return this
    }
}

/** Removes the line at an index, once its text has been joined to the line above. */
class JoinEdit(private val line: Int) : EditAction() {
    private var old: StatementText? = null
    override fun apply(doc: TextDocument): EditAction {
        old = doc.lines[line]
        doc.removeLine(line)
        return this
    }
    override fun undo(doc: TextDocument): EditAction {
        doc.insertLine(line, old!!)
        return this
    }
}
