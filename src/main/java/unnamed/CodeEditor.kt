package unnamed

import java.util.Locale
import java.util.regex.Pattern
import javafx.animation.PauseTransition
import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.util.Duration
import javafx.beans.property.ObjectProperty
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.scene.Cursor
import javafx.scene.control.Control
import javafx.scene.control.MenuItem
import javafx.scene.control.Skin
import javafx.scene.input.Clipboard
import javafx.scene.input.ClipboardContent
import javafx.scene.paint.Color
import javafx.scene.text.Font

/**
 * The code editor control over a [TextDocument] (SQL, JSON, Groovy, ...), drawn by [CodeEditorSkin]
 * with the colours and options held here.
 */
class CodeEditor(val language: SyntaxLanguage, private val readOnly: Boolean = false) : Control() {

    val document = TextDocument().also { it.owner = this }

    fun document(): TextDocument = document

    fun isReadOnly(): Boolean = readOnly

    val messages = MessageBundle(CodeEditor::class, this)

    private val font = SimpleObjectProperty(Font.font("Monospaced", 13.0))
    private val tabSize = SimpleIntegerProperty(4)
    private val boldKeywords = SimpleBooleanProperty(true)
    private val selectionFlag = SimpleBooleanProperty(false)
    private val colors = HashMap<String, ObjectProperty<Color>>()

    private fun color(name: String, web: String): ObjectProperty<Color> = colors.getOrPut(name) { SimpleObjectProperty(Color.web(web)) }

    fun fontProperty(): ObjectProperty<Font> = font
    fun tabSizeProperty(): ObjectProperty<Int> = tabSize.asObject()
    fun boldKeywordsProperty(): ObjectProperty<Boolean> = boldKeywords.asObject()
    fun selectionFlagProperty(): ObjectProperty<Boolean> = selectionFlag.asObject()
    fun backgroundColorProperty() = color("background", "#ffffff")
    fun textColorProperty() = color("text", "#8c8c8c")
    fun defaultColorProperty() = color("default", "#1e1e1e")
    fun caretColorProperty() = color("caret", "#000000")
    fun currentLineColorProperty() = color("currentLine", "#f5f8fe")
    fun bracketMatchColorProperty() = color("selectionBackground", "#a6d2ff")
    fun selectionColorProperty() = color("selection", "#000000")
    fun selectedTextColorProperty() = color("selectedText", "#ffffff")
    fun searchMatchColorProperty() = color("searchMatch", "#ffe680")
    fun currentMatchColorProperty() = color("currentMatch", "#e4e4ff")
    fun errorColorProperty() = color("error", "#d01010")
    fun invalidColorProperty() = color("invalid", "#ff00ff")
    fun whitespaceColorProperty() = color("whitespace", "#c0c0c0")
    fun emphasisColorProperty() = color("emphasis", "#000080")
    fun keywordColorProperty() = color("keyword", "#0033b3")
    fun commentColorProperty() = color("comment", "#8c8c8c")
    fun comment2ColorProperty() = color("comment2", "#5f826b")
    fun stringColorProperty() = color("string", "#067d17")
    fun string2ColorProperty() = color("string2", "#7a7a2a")
    fun typeColorProperty() = color("type", "#871094")
    fun regexColorProperty() = color("regex", "#bc7a00")
    fun numberColorProperty() = color("number", "#1750eb")
    fun delimiterColorProperty() = color("delimiter", "#555555")
    fun identifierColorProperty() = color("identifier", "#1e1e1e")
    fun bracketFlashColorProperty() = color("bracketFlash", "#3080ff")
    val currentLineNumberColor get() = color("currentLineNumber", "#dce6f7")
    val activeLineNumberColor get() = color("activeLineNumber", "#303030")

    /** The height of one text row: the font size plus a third of it. */
    fun lineHeight(): Double = Math.ceil(font.value.size * 1.34)

    var isUseCR = false
    var isAutoPopupCompletion = true
    var syntaxCheckDisabled = false
    fun isSyntaxCheckDisabled(): Boolean = syntaxCheckDisabled
    fun completionEnabled(): Boolean = isAutoPopupCompletion && !readOnly

    /** Text found by the search and replace bars; the skin highlights its matches while a bar is open. */
    var searchText = ""
    private var extraKeywords: Set<String>? = null
    fun highlightPattern(): Pattern? =
        if (searchText.isEmpty()) null else Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE)
    fun extraKeywords(): Set<String>? = extraKeywords
    fun setExtraKeywords(words: Collection<String>) { extraKeywords = words.map { it.lowercase(Locale.ROOT) }.toSet() }

    var hoverResolver: ((EditorPosition) -> ResolvedModelIdentifier?)? = null
    fun hoverResolver() = hoverResolver
    var hoverCursorResolver: ((EditorPosition) -> Cursor?)? = null
    fun hoverCursorResolver() = hoverCursorResolver
    var tooltipProvider: ((EditorPosition) -> String?)? = null
    var onClick: ((EditorPosition) -> Unit)? = null
    var extraMenuItems: (() -> List<MenuItem>?)? = null
    var completionProvider: CompletionProvider?
        get() = (skin as? CodeEditorSkin)?.completionProvider
        set(value) { editorSkin().completionProvider = value }

    val isPopupShowing: Boolean get() = (skin as? CodeEditorSkin)?.inputHandler?.isShowing == true

    internal fun editorSkin(): CodeEditorSkin = (skin ?: createDefaultSkin().also { skin = it }) as CodeEditorSkin

    /** Checks the text after each pause in typing and marks what it finds; SQL and JSON have their checkers. */
    var validator: ((CodeEditor) -> Unit)? = when (language) {
        SyntaxLanguage.SQL -> SqlSyntaxChecker
        SyntaxLanguage.Json -> JsonValidator
        else -> null
    }
    private val validation = PauseTransition(Duration.millis(700.0)).apply { setOnFinished { validate() } }

    fun validate() {
        document.clearOverlays()
        validator?.invoke(this)
        (skin as? CodeEditorSkin)?.updateView()
    }

    init {
        styleClass.add("code-editor")
        isFocusTraversable = true
        document.changeListeners.add(ChangeListener { _, _, _ ->
            if (Platform.isFxApplicationThread()) validation.playFromStart() else Platform.runLater { validation.playFromStart() }
        })
    }

    fun getText(): String = document.getText()

    fun setText(text: String) {
        document.setText(text)
        document.clearOverlays()
        (skin as? CodeEditorSkin)?.resetScroll()
    }

    fun showText(text: String?) = setText(text ?: "")

    /** The text, with CR LF line ends where the editor is set to use them. */
    fun currentText(): String = if (isUseCR) getText().replace("\n", "\r\n") else getText()

    /** Draws the pending edits, so that checks read the text the user sees. */
    fun syncText() = (skin as? CodeEditorSkin)?.updateView()

    /** Appends text at the end of the document, as one edit. */
    fun appendCode(text: String) = commitText(text, MessageType.NO)

    fun commitText(text: String, type: MessageType) {
        document.typeText(text, type)
        (skin as? CodeEditorSkin)?.refreshView()
    }

    /** The selected text, empty when nothing is selected. */
    fun getSelectedText(): String = if (document.hasSelection) document.getSelectedText() else ""

    /** Marks a line, as for an error the database reported there, and puts the caret on it. */
    fun highlightLine(line: Int) {
        val row = line.coerceIn(0, document.getLastLineIndex())
        document.setSelection(EditorPosition(row, 0), EditorPosition(row, 0))
        addDiagnostic(row, 0, document.lineAtIndex(row).text.length, "error", true)
        document.setHighlight(row, 0, document.lineAtIndex(row).text.length)
        (skin as? CodeEditorSkin)?.ensureCaretVisible()
    }

    /**
     * Marks a span of one line with a zigzag underline and the message as its tooltip; [clear]
     * drops the marks made before.
     */
    fun addDiagnostic(line: Int, from: Int, to: Int, message: String?, clear: Boolean) {
        if (clear) document.clearOverlays()
        if (line < 0 || line > document.getLastLineIndex()) return
        document.addOverlay(line, from, to, message ?: "")
        (skin as? CodeEditorSkin)?.updateView()
    }

    fun clipboardCopy() {
        if (document.hasSelection) Clipboard.getSystemClipboard().setContent(ClipboardContent().apply { putString(document.getSelectedText()) })
    }

    fun clipboardCut() {
        if (readOnly || !document.hasSelection) return
        clipboardCopy()
        editorSkin().refreshIfChanged()
        editorSkin().ensureCaretVisible()
    }

    fun clipboardPaste() {
        val text = Clipboard.getSystemClipboard().string
        if (readOnly || text == null) return
        editorSkin().refreshIfChanged()
        document.insertAt(document.cursor, text.replace("\r\n", "\n"))
        document.setSelection(document.cursor, document.cursor)
        editorSkin().refreshView()
    }

    /** Upper-cases the selection, or lower-cases it when it is upper case already. */
    fun toggleCase() {
        if (readOnly || !document.hasSelection) return
        val text = document.getSelectedText()
        val upper = text.uppercase(Locale.ROOT)
        val start = EditorPosition(document.selection.start)
        val end = EditorPosition(document.selection.end)
        document.replaceSelection(if (text == upper) text.lowercase(Locale.ROOT) else upper)
        document.setSelection(start, end)
    }

    /** Escape closes the completion popup, else the search, replace or go-to bar. */
    fun handleEscape() {
        val skin = editorSkin()
        if (skin.inputHandler.isShowing) skin.inputHandler.hide() else skin.clearBarAndFocus()
    }

    /**
     * Finds the next ([forward]) or previous occurrence of the search text, ignoring case, from the
     * selection; [wrap] continues from the other end of the text, [select] selects the match and
     * [reveal] scrolls it into view. False when there is no match.
     */
    fun find(forward: Boolean, wrap: Boolean, select: Boolean, reveal: Boolean): Boolean {
        val query = searchText
        if (query.isEmpty()) return false
        val text = getText().lowercase(Locale.ROOT)
        val needle = query.lowercase(Locale.ROOT)
        val origin = EditorPosition(0, 0)
        val from = document.charsBetween(origin, if (forward) document.selection.end else document.selection.start)
        var at = if (forward) text.indexOf(needle, from) else text.lastIndexOf(needle, from - 1)
        if (at < 0 && wrap) at = if (forward) text.indexOf(needle) else text.lastIndexOf(needle)
        if (at < 0) return false
        val start = positionOf(text, at)
        val end = positionOf(text, at + needle.length)
        if (select) {
            document.setSelection(start, end)
            document.cursor.copyFrom(end)
        }
        if (reveal) editorSkin().ensureCaretVisible()
        return true
    }

    private fun positionOf(text: String, offset: Int): EditorPosition {
        val line = text.substring(0, offset).count { it == '\n' }
        return EditorPosition(line, offset - (text.lastIndexOf('\n', offset - 1) + 1))
    }

    /** Replaces the selected match with [replacement] and finds the next one. */
    fun replace(replacement: String): Boolean {
        if (readOnly) return false
        if (document.hasSelection && document.getSelectedText().equals(searchText, true)) {
            document.replaceSelection(replacement)
            document.setSelection(document.cursor, document.cursor)
        }
        return find(true, true, true, true)
    }

    /** Replaces every occurrence of the search text, ignoring case; the count of replacements. */
    fun replaceAll(replacement: String): Int {
        if (readOnly || searchText.isEmpty()) return 0
        val regex = Regex(Regex.escape(searchText), RegexOption.IGNORE_CASE)
        val text = getText()
        val count = regex.findAll(text).count()
        if (count > 0) {
            document.selectAll()
            document.replaceSelection(regex.replace(text, Regex.escapeReplacement(replacement)))
            document.setSelection(document.cursor, document.cursor)
            editorSkin().refreshView()
        }
        return count
    }

    /** Puts the caret on the start of the 1-based line. */
    fun goToLine(line: Int) {
        val row = (line - 1).coerceIn(0, document.getLastLineIndex())
        document.setSelection(EditorPosition(row, 0), EditorPosition(row, 0))
        editorSkin().ensureCaretVisible()
    }

    @ActionBinding
    fun copy() = clipboardCopy()

    @ActionBinding
    fun cut() = clipboardCut()

    @ActionBinding
    fun paste() = clipboardPaste()

    @ActionBinding
    fun find() = editorSkin().showSearchBar()

    @ActionBinding
    fun replace() = editorSkin().showReplaceBar()

    @ActionBinding
    fun goToLine() = editorSkin().showGotoBar()

    @ActionBinding
    fun undo() = document.undo().also { editorSkin().refreshView() }

    @ActionBinding
    fun redo() = document.redo().also { editorSkin().refreshView() }

    override fun createDefaultSkin(): Skin<*> = CodeEditorSkin(this).apply {
        setTokenizer(Tokenizer.forLanguage(language))
        setGutterVisible(true)
        if (language == SyntaxLanguage.Groovy) completionProvider = CompletionService()
    }

    /** The DBMS whose delimiters split the text into the statements the editor steps through. */
    var dbId: String = ""
    /** Where in the text the statement of the last [currentStatement] starts. */
    private var statementStart = 0

    /** The statements of the text with the offset each starts at. */
    private fun statements(): List<Pair<Int, String>> {
        val text = getText()
        var from = 0
        return ScriptSplitter.split(dbId, text).mapNotNull { st ->
            text.indexOf(st, from).takeIf { it >= 0 }?.let { at -> from = at + st.length; at to st }
        }
    }

    private fun caretOffset(): Int = document.charsBetween(EditorPosition(0, 0), document.cursor)

    private fun position(offset: Int): EditorPosition {
        val before = getText().take(offset)
        return EditorPosition(before.count { it == '\n' }, offset - before.lastIndexOf('\n') - 1)
    }

    /** The statement the caret is in (the last one starting at or before it, else the first); null for a blank text. */
    fun currentStatement(): String? {
        val all = statements()
        return (all.lastOrNull { it.first <= caretOffset() } ?: all.firstOrNull())?.also { statementStart = it.first }?.second
    }

    /** Puts the caret [count] statements on and marks that statement's first line; false when there is none. */
    fun moveStatement(count: Int): Boolean {
        val all = statements()
        val next = all.getOrNull(maxOf(all.indexOfLast { it.first <= caretOffset() }, 0) + count) ?: return false
        val pos = position(next.first)
        document.clearHighlights()
        document.setSelection(pos, pos)
        document.setHighlight(pos.line, 0, document.lineAtIndex(pos.line).text.length)
        (skin as? CodeEditorSkin)?.ensureCaretVisible()
        return true
    }

    /** Marks the line of an error at [offset] in the statement of the last [currentStatement]. */
    fun markError(offset: Int, message: String?) = highlightError(position(statementStart + offset).line, message)

    fun getQueryText(): String = getText()

    /** Marks a line of the text as failed, with the database's message as its tooltip. */
    fun highlightError(line: Int, message: String?) {
        highlightLine(line)
        val row = line.coerceIn(0, document.getLastLineIndex())
        addDiagnostic(row, 0, document.lineAtIndex(row).text.length, message, true)
    }

    companion object {
        private val os = System.getProperty("os.name").lowercase(Locale.ROOT)

        @JvmStatic
        fun isWindows(): Boolean = os.contains("win")

        @JvmStatic
        fun isLinux(): Boolean = os.contains("linux")
    }
}
