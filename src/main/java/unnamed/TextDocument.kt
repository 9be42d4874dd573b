/*
 * Holds editable text as a list of StatementText lines, along with the caret, selection, undo and
 * redo history, per-line overlay styles and highlights. Public commands such as insert, backspace
 * and insertAt break each change into line-level steps (replaceLine, insertTextAt, deleteChar,
 * insertLineAt, mergeLine and recordCaret). Each step builds an edit object, applies it, pushes
 * the result on the undo stack while isRecording is set, and then notifies change listeners.
 * Commands such as insert and backspace end with touch, which stamps the edit time and drops the
 * scratch range and highlights. Undo and redo replay edits in groups whose timestamps lie within
 * 500 of each other.
 */
package unnamed

import java.io.Reader
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.value.ChangeListener
import org.apache.logging.log4j.LogManager

class TextDocument {

    companion object {
        /**
         * Inside the companion, this::class names the Companion class, so stripping "$Companion"
         * gives the logger the outer class's name.
         */
        private val log = LogWrapper(LogManager.getLogger(this::class.java.name.replace("\$Companion", "")))
        private fun toCharSequence(ma: StatementText) = ma.text
        private fun lineFromText(s: String) = StatementText(s)
    }

    /**
     * init, reset and setText each leave at least one line here, so the clamping in lineAt and
     * lineAtIndex has a line to land on.
     */
    val lines = mutableListOf<StatementText>()

    init {
        lines.clear()
        lines.add(StatementText(""))
    }

    fun lineAt(pos: EditorPosition): StatementText =
        lines[pos.line.coerceIn(0, lines.size-1)]
    fun lineAtIndex(i: Int): StatementText = lines[i.coerceIn(0, lines.size-1)]

    var lastEditTime = 0L
        private set

    val cursor = Caret(this)
    val scratchRange = EditRequest(this)
    /** The editor showing this document, for the completion it offers after a pause in typing. */
    var owner: CodeEditor? = null
    val selection = EditRequest(this)
    /**
     * Undo moves entries from undoStack to redoStack and redo moves them back; any edit pushed
     * through pushEdit empties redoStack.
     */
    private val undoStack = mutableListOf<EditAction>()
    private val redoStack = mutableListOf<EditAction>()

    val canUndoProperty = SimpleBooleanProperty(false)
    val canRedoProperty = SimpleBooleanProperty(false)

    /**
     * Per line, this holds the head of a chain of TextSpan objects linked through parent; see
     * addOverlay.
     */
    private val overlays = HashMap<Int, TextSpan>()
    /**
     * Maps a line index to its highlight ranges; setHighlight keeps only one entry at a time.
     */
    private val highlights = linkedMapOf<Int, MutableList<Highlight>>()

    /**
     * blockMode makes the selection rectangular for isSelected and getSelectedText; directMode
     * makes replaceLine, mergeLine and recordCaret write straight to the document without history
     * or listeners, while the other edit steps still record.
     */
    var blockMode = false
    var directMode = false
    var isEnabled = true

    /**
     * Returns to a single empty line with no history and the caret at 0,0.
     */
    fun reset() {
        overlays.clear()
        clearHighlights()
        lines.clear()
        lines.add(StatementText(""))
        undoStack.clear()
        redoStack.clear()
        cursor.setPosition(0,0)
    }
    /** The number of characters from the start of [line] to [position]. */
    fun offsetOf(line: Int, position: EditorPosition): Int = charsBetween(EditorPosition(line, 0), position)

    /**
     * Int.MAX_VALUE as lastLine lets the reader run to the document's final line.
     */
    fun readerFrom(fromLine: Int): Reader = LineRangeReader(this, fromLine, Int.MAX_VALUE)
    fun readerBetween(start: Int, end: Int): Reader = LineRangeReader(this, start, end)

    /**
     * True only for the single empty line left by init, reset or setText of an empty string.
     */
    fun isEmpty2() = lines.size == 1 && lines.first().text.isEmpty()

    /**
     * Runs after each command, so any highlight is dropped as soon as the text changes;
     * lastEditTime is in System.nanoTime units.
     */
    private fun touch() {
        lastEditTime = System.nanoTime()
        scratchRange.reset()
        clearHighlights()
    }

    /**
     * Prefixes a tab to each line from the selection start to its end. The end line is skipped
     * when the selection ends at its column 0, since no character on it is selected. The selection
     * head on the end line and the caret on any changed line move right by one.
     */
    fun indentLines() {
        for (r in selection.start.line .. selection.end.line) {
            if (r == selection.end.line && selection.end.character == 0) break
            if (r == selection.end.line) selection.head.character++
            replaceLine(r, "\t" + lineAtIndex(r).text)
            if (cursor.line == r) cursor.character++
        }
        touch()
    }

    /**
     * Removes one leading tab, or failing that up to tabSize leading spaces. With tabSize 4, "  x"
     * loses 2 spaces, so col is 2, and the selection end and caret on that line shift left by 2,
     * never below 0.
     */
    fun unindentLines() {
        for (r in selection.start.line .. selection.end.line) {
            if (r == selection.end.line && selection.end.character == 0) break
            var line = lineAtIndex(r).text
            var col = 0
            if (line.startsWith("\t")) {
                col += 1
                line = line.substring(1)
            } else for (ii in 1..tabSize) {
                if (line.startsWith(" ")) {
                    col += 1
                    line = line.substring(1)
                }
            }
            if (col > 0) {
                if (r == selection.end.line) selection.end.character = kotlin.math.max(0, selection.end.character - col)
                if (cursor.line == r) cursor.character = kotlin.math.max(0, cursor.character - col)
                replaceLine(r, line)
            }
        }
        touch()
    }

    fun insert(s: String) {
        insertTextAt(cursor.line, cursor.character, s)
        recordCaret(cursor.line, cursor.character + s.length)
        touch()
    }

    /**
     * The tail after the caret becomes the next line before the current line is cut to its head,
     * so both parts come from the unchanged text.
     */
    fun insertNewline() {
        val oldLine = lineAt(cursor)
        insertLineAt(cursor.line + 1, oldLine.textAfter(cursor.character), MessageType.NO)
        replaceLine(cursor.line, oldLine.textBefore(cursor.character))
        recordCaret(cursor.line + 1, 0)
        touch()
    }

    fun backspace() {
        val oldLine = lineAt(cursor)
        if (cursor.character > 0) {
            deleteChar(cursor.line, cursor.character - 1)
            recordCaret(cursor.line, cursor.character - 1)
        }
        else if (cursor.line > 0) {
            val endOfPrevLine = lines[cursor.line - 1].text.length
            replaceLine(cursor.line - 1, lines[cursor.line - 1].text + oldLine.text)
            mergeLine(cursor.line)
            recordCaret(cursor.line - 1, endOfPrevLine)
        }
        touch()
    }

    /**
     * Works like backspace, but the caret stays put: at a line end the next line is appended to
     * this one and then removed. At the end of the last line the text is unchanged.
     */
    fun deleteForward() {
        val oldLine = lineAt(cursor)
        if (cursor.character < oldLine.text.length) {
            deleteChar(cursor.line, cursor.character)
        }
        else if (cursor.line + 1 < lines.size) {
            val nextOldLine = lines[cursor.line + 1]
            replaceLine(cursor.line, oldLine.text + nextOldLine.text)
            mergeLine(cursor.line + 1)
        }
        touch()
    }

    /**
     * Returns false when recording is off or the selection is empty; otherwise it deletes the
     * selection and collapses anchor and head onto its start.
     */
    fun deleteSelection(): Boolean {
        if (isRecording && hasSelection) {
            deleteRange(selection.start, selection.end)
            selection.anchor.copyFrom(selection.start)
            selection.head.copyFrom(selection.anchor)
            return true
        }
        return false
    }

    /**
     * Text changes only when start precedes end. For a multi-line range, the start line gets its
     * head plus the end line's tail, then mergeLine at start.line + 1 runs once per following line
     * up to end.line; the index stays fixed because each call removes that line and the later
     * lines move up.
     */
    private fun deleteRange(start: EditorPosition, end: EditorPosition) {
        val startLine = lines[start.line]
        val endLine = lines[end.line]
        if (start.line == end.line && start.character < end.character) {
            replaceLine(start.line, startLine.textBefore(start.character) + endLine.textAfter(end.character))
        } else if (start.line < end.line) {
            replaceLine(start.line, startLine.textBefore(start.character) + endLine.textAfter(end.character))
            for(ii in (start.line + 1)..end.line) mergeLine(start.line + 1)
        }
        recordCaret(start.line, start.character)
        touch()
    }

    /**
     * Splits text on line breaks and splices it in at pos. In line "abXY" at column 2, "1\n2\n3"
     * leaves "ab1", inserts "2" and then "3XY" below, and puts the caret at column 1 of the last
     * new line.
     */
    fun insertAt(pos: EditorPosition, text: String, type: MessageType = MessageType.NO) {
        val startLine = lines[pos.line]
        val rows = text.lines()
        val before = startLine.textBefore(pos.character)
        val after = startLine.textAfter(pos.character)
        when (rows.size) {
            1 -> {
                replaceLine(pos.line, before + rows[0] + after)
                recordCaret(pos.line, before.length + rows[0].length)
            }
            else -> {
                replaceLine(pos.line, before + rows[0])
                val oldLastLine = rows.size - 1
                (1..< oldLastLine).forEach { insertLineAt(pos.line + it, rows[it], type) }
                insertLineAt(pos.line + rows.size - 1, rows[rows.size-1] + after, type)
                recordCaret(pos.line + rows.size-1, rows[rows.size-1].length)
            }
        }
        touch()
    }

    /**
     * Appends at the very end of the document, wherever the caret is.
     */
    fun typeText(text: String, type: MessageType) {
        val lastLineNumber = getLastLineIndex()
        val lastLine = lineAtIndex(lastLineNumber)
        insertAt(EditorPosition(lastLineNumber, lastLine.text.length), text, type)
    }

    fun getText() = lines.joinToString("\n") { toCharSequence(it) }

    /**
     * Drops undo and redo history, so the old text cannot be restored by undo.
     */
    fun setText(s: String) {
        lines.clear()
        undoStack.clear()
        redoStack.clear()
        lines.addAll(s.lines().map { lineFromText(it) })
        if (lines.isEmpty()) lines.add(StatementText(""))
        cursor.setPosition(0,0)
        selection.reset()
        touch()
    }

    /**
     * In rectangular mode the same column span is taken from every line. Otherwise the first line
     * starts at start.character, the last ends at end.character, and the lines between are whole.
     * Columns are clamped to each line's length, and lines past the end are skipped.
     */
    fun getTextBetween(start: EditorPosition, end: EditorPosition, rectangular: Boolean = false): String {
        val sb = StringBuilder()
        for (r in start.line..end.line) {
            if (r >= lines.size) break
            if (r > start.line) sb.append("\n")
            val line = lines[r]
            val lineSize = line.text.length
            if (rectangular) {
                val c1 = clampColumn(start.character, lineSize)
                val c2 = clampColumn(end.character, lineSize)
                sb.append(line.text, c1, c2)
            } else {
                val c1 = clampColumn(if (r == start.line) start.character else 0, lineSize)
                val c2 = clampColumn(if (r == end.line) end.character else lineSize, lineSize)
                sb.append(line.text, c1, c2)
            }
        }
        return sb.toString()
    }

    private fun clampColumn(column: Int, lineSize: Int): Int {
        return kotlin.math.max(0.0, kotlin.math.min(column.toDouble(), lineSize.toDouble())).toInt()
    }

    /**
     * In block mode both column bounds are inclusive. In stream mode the start is inclusive and
     * the end exclusive, and lines strictly between the first and last are selected at every
     * column.
     */
    fun isSelected(pos: EditorPosition): Boolean {
        val start = selection.start
        val end = selection.end
        if (blockMode) return pos.line >= start.line && pos.line <= end.line
            && pos.character >= start.character && pos.character <= end.character
        else return ( start.line < pos.line && pos.line < end.line )
                || (start.line == pos.line && start.line < end.line && start.character <= pos.character)
                || (end.line == pos.line && start.line < end.line && pos.character < end.character)
                || (end.line == start.line && pos.line == end.line && start.character <= pos.character && pos.character < end.character)
    }

    /**
     * Parsed as (same line and start column before end column) or (start line before end line), so
     * an empty selection gives false.
     */
    val hasSelection: Boolean get() = selection.start.line == selection.end.line &&
            selection.start.character < selection.end.character || selection.start.line < selection.end.line

    fun getSelectedText(): String {
        return getTextBetween(selection.start, selection.end, blockMode)
    }

    fun selectAll() {
        blockMode = false
        selection.anchor.setPosition(0, 0)
        selection.head.setPosition(lines.size - 1, lines.last().text.length)
    }

    /**
     * Selects the caret line with its line break by ending at the next line's column 0; the last
     * line has no break, so there the selection ends at the line's end.
     */
    fun selectLine() {
        blockMode = false
        val size = lines.size
        val line = cursor.line
        if (size == 0) return
        val endLine = (line + 1).coerceAtMost(size - 1)
        selection.anchor.setPosition(line, 0)
        if (line == size - 1) selection.head.setPosition(line, lines[line].text.length)
        else selection.head.setPosition(endLine, 0)
    }
    fun insertLine(atIndex: Int, s: StatementText) { lines.add(atIndex, s) }
    fun removeLine(atIndex: Int) { lines.removeAt(atIndex) }

    fun setCaret(line: Int, character: Int) {
        cursor.setPosition(line, character)
    }

    private fun pushEdit(edit: EditAction) {
        if (isRecording) {
            redoStack.clear()
            undoStack.add(edit)
        }
    }

    private fun replaceLine(line: Int, text: String) {
        if (directMode) {
            lineAtIndex(line).text = text
        } else {
            val oldEdit = SetLineEdit(line, text)
            pushEdit(oldEdit.apply(this))
            notifyChanged()
        }
    }

    private fun insertTextAt(line: Int, character: Int, text: String) {
        val oldEdit = ReplaceEdit(line, character, text)
        pushEdit(oldEdit.apply(this))
        notifyChanged()
    }

    private fun deleteChar(line: Int, character: Int) {
        val ml = lineAtIndex(line)
        if (character < 0 || character >= ml.text.length) return
        val oldEdit = DeleteEdit(line, character)
        pushEdit(oldEdit.apply(this))
        notifyChanged()
    }

    private fun insertLineAt(line: Int, text: String, messageType: MessageType) {
        val oldEdit = InsertEdit(line, text, messageType)
        pushEdit(oldEdit.apply(this))
        notifyChanged()
    }

    private fun mergeLine(line: Int) {
        if (directMode) removeLine(line)
        else {
            val oldEdit = JoinEdit(line)
            pushEdit(oldEdit.apply(this))
            notifyChanged()
        }
    }

    /**
     * The CursorSwap is pushed without clearing redo, unlike pushEdit.
     */
    private fun recordCaret(line: Int, character: Int) {
        if (directMode) setCaret(line, character)
        else {
            val oldEdit = CursorSwap(line, character).apply(this)
            if (isRecording) undoStack.add(oldEdit)
        }
    }

    /**
     * When the newest entry is a CursorSwap whose position differs from the caret, the first undo
     * only moves the caret there and changes no text. Otherwise every entry stamped within 500 of
     * the newest is undone, newest first, and moved to redo, so edits made in quick succession
     * undo as one group.
     */
    fun undo() {
        if (undoStack.isEmpty()) return
        val mh = undoStack.last()
        if (mh is CursorSwap && (mh.line != cursor.line || mh.character != cursor.character)) {
            cursor.setPosition(mh.line, mh.character)
        } else {
            val earliest = mh.timestamp - 500
            while (undoStack.isNotEmpty() && undoStack.last().timestamp > earliest) {
                val edit = undoStack.removeLast()
                edit.undo(this)
                redoStack.add(edit)
            }
            cursor.onMoved()
            notifyChanged()
        }
    }

    /**
     * Mirrors undo: a CursorSwap's saved position is restored first if the caret is elsewhere;
     * otherwise the entries stamped less than 500 after the top redo entry are reapplied.
     */
    fun redo() {
        if (redoStack.isEmpty()) return
        val mh = redoStack.last()
        if (mh is CursorSwap && (mh.savedLine != cursor.line || mh.savedCharacter != cursor.character)) {
            cursor.setPosition(mh.savedLine, mh.savedCharacter)
        } else {
            val earliest = mh.timestamp + 500
            while (redoStack.isNotEmpty() && redoStack.last().timestamp < earliest) {
                val edit = redoStack.removeLast()
                edit.apply(this)
                undoStack.add(edit)
            }
            cursor.onMoved()
            notifyChanged()
        }
    }

    fun setSelection(start: EditorPosition, end: EditorPosition) {
        blockMode = false
        selection.anchor.copyFrom(start)
        selection.head.copyFrom(end)
        cursor.copyFrom(start)
    }

    /**
     * Deletes up to chars characters before the caret on its line, clamped to the caret column (at
     * 0,5, chars 9 deletes from 0,0). It can extend the span to the next word end, then inserts
     * replace at the start of the deleted span.
     */
    fun deleteBefore(replace: String, chars: Int, skipIndent: Boolean) {
        blockMode = false
        val toDelete = chars.coerceIn(0, cursor.character)
        selection.anchor.setPosition(cursor.line, cursor.character - toDelete)
        if (skipIndent) moveWordRight(true)
        selection.head.setPosition(cursor.line, cursor.character)
        deleteRange(selection.anchor, selection.head)
        insertAt(selection.anchor, replace)
        selection.anchor.copyFrom(selection.head)
        lastInsertTime = System.nanoTime()
    }

    fun replaceSelection(replace: String) {
        if (hasSelection) {
            deleteRange(selection.start, selection.end)
            insertAt(selection.start, replace)
            blockMode = false
        }
    }

    fun duplicateLine() {
        insertLineAt(cursor.line + 1, lineAtIndex(cursor.line).text, MessageType.NO)
    }

    fun getCursorPos(): EditorPosition = cursor
    /**
     * Counts each line break as one character. With lines "ab" and "cde", going from 0,1 to 1,2
     * gives -1 + 3 + 2 = 4: "b", the break, "c" and "d".
     */
    fun charsBetween(first: EditorPosition, second: EditorPosition): Int {
        var total = -first.character
        for (r in first.line until second.line) {
            total += lines[r].text.length + 1
        }
        total += second.character
        return total
    }
    fun positionAt(index: Long): EditorPosition {
        val start = EditorPosition()
        if (hasSelection) start.copyFrom(selection.start)
        var i = index + start.character
        start.character = 0
        // A line is skipped only while the remaining count exceeds its length. Otherwise
        // the column is clamped to the line end.
        while (start.line < getLastLineIndex() && i > lines[start.line].text.length) {
            i -= lines[start.line].text.length + 1
            start.moveBy(1,0)
        }
        start.moveBy(0, kotlin.math.min(lines[start.line].text.length.toDouble(), i.toInt().toDouble()).toInt())
        return start
    }

    var isChanged = false
    val changeListeners = mutableListOf<ChangeListener<Int>>()
    var isRecording = true
    var isModified = false
        private set
    fun clearOverlays() = overlays.clear()
    var lastInsertTime = 0L
    var tabSize = 4

    /**
     * Listeners receive (null, 0, 0), which carries no detail of the change.
     */
    private fun notifyChanged() {
        isChanged = true
        updateUndoState()
        changeListeners.forEach { it.changed(null, 0, 0) }
    }

    /**
     * Past 128 entries, only the single oldest entry of each stack is dropped per call.
     */
    fun updateUndoState() {
        canUndoProperty.set(undoStack.isNotEmpty())
        canRedoProperty.set(redoStack.isNotEmpty())
        if (undoStack.size > 128) undoStack.removeAt(0)
        if (redoStack.size > 128) redoStack.removeAt(0)
    }

    /**
     * A line past the end moves to the end of the last line; otherwise a negative line becomes 0
     * and the column is clamped into the line, so 1,-3 becomes 1,0.
     */
    fun clampPosition(target: EditorPosition) {
        if (lines.isEmpty()) {
            target.line = 0
            target.character = 0
            return
        }

        val maxLine = getLastLineIndex()
        if (target.line > maxLine) {
            target.line = maxLine
            target.character = lines[maxLine].text.length
        } else {
            target.line = kotlin.math.max(0, target.line)
            target.character = target.character.coerceIn(0, lines[target.line].text.length)
        }
    }

    /**
     * Splits the range into per-line overlays: the first line starts at startCharacter, the last
     * stops at endCharacter, and the lines between are covered whole.
     */
    fun addOverlayRange(startLine: Int, startCharacter: Int, endLine: Int, endCharacter: Int, style: String) {
        for (row in startLine..endLine) {
            if (row >= lines.size) break
            val s = lineAtIndex(row)
            val colFrom = if (row == startLine) startCharacter else 0
            val colTo = if (row == endLine) endCharacter else s.text.length
            addOverlay(row, colFrom, colTo, style)
        }
    }

    /**
     * A span with the same start gets style appended to its text and keeps its old end; otherwise
     * a new span is linked after the tail of the chain.
     */
    fun addOverlay(lineNumber: Int, from: Int, to: Int, style: String) {
        if (lineNumber >= this.lines.size) return

        var overlaysForLine = overlays[lineNumber]
        var lastOverlay: TextSpan? = null
        while (overlaysForLine != null) {
            if (overlaysForLine.start == from) {
                overlaysForLine.appendText(style)
                return
            } else {
                lastOverlay = overlaysForLine
                overlaysForLine = overlaysForLine.parent
            }
        }

        val overlay = TextSpan(from, to, style)
        if (lastOverlay == null) overlays[lineNumber] = overlay
        else lastOverlay.parent = overlay
    }

    fun clearHighlights() {
        highlights.clear()
    }

    fun setHighlight(line: Int, start: Int, end: Int) {
        highlights.clear()
        highlights[line] = mutableListOf(Highlight(start, end))
    }

    /**
     * Matches columns after start up to and including end, so a highlight from 2 to 5 covers
     * character indexes 3, 4 and 5.
     */
    fun isHighlighted(line: Int, character: Int): Boolean {
        val lineHighlights = highlights[line] ?: return false
        for (h in lineHighlights) {
            if (character > h.start && character <= h.end) return true
        }
        return false
    }

    /**
     * Applies the same start-exclusive, end-inclusive test as isHighlighted to each span in the
     * chain.
     */
    fun hasOverlay(line: Int, character: Int): Boolean {
        var overlay = overlays[line]
        while (overlay != null) {
            if (character > overlay.start && character <= overlay.end) {
                return true
            }
            overlay = overlay.parent
        }
        return false
    }

    fun overlayTextAt(pos: EditorPosition): String? {
        var overlay = overlays[pos.line]
        while (overlay != null) {
            if (overlay.contains(pos)) return overlay.text
            overlay = overlay.parent
        }
        return null
    }

    fun getLastLineIndex() = lines.size - 1

    /**
     * When not selecting, setSelection collapses the selection onto the caret and turns off
     * blockMode.
     */
    fun moveWordRight(selecting: Boolean) {
        val line = lines[cursor.line]
        val newCharacter = line.nextWordEnd(cursor.character)
        cursor.setPosition(cursor.line, newCharacter)
        if (selecting) {
            selection.head.copyFrom(cursor)
        } else setSelection(cursor, cursor)
    }

    fun moveWordLeft(selecting: Boolean) {
        val newCharacter = lines[cursor.line].previousWordStart(cursor.character)
        cursor.setPosition(cursor.line, newCharacter)
        if (selecting) {
            selection.head.copyFrom(cursor)
        } else setSelection(cursor, cursor)
    }
}
