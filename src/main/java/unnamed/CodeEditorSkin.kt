/*
 * Paints a CodeEditor's text model onto its view's canvas, one code point at a time, and keeps the
 * caret, scroll position and gutter in step with the model. Each call to tick flushes buffered
 * text, flips the caret blink every 400 ms and may ask for completion after 500 ms without edits.
 * redraw fills the background, then calls drawLine for each visible row, which paints cells
 * through drawCharacter. While doing so, drawLine records the caret's cell in the caret* fields,
 * so drawCaret can repaint just that cell on each blink. Widths come from a per-code-point cache
 * that updateFonts clears. measureUpTo and moveCaretToPoint use the same tab and zero-width rules
 * as drawLine, so pixel offsets and columns agree.
 */
package unnamed

import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import javafx.animation.KeyFrame
import javafx.animation.Timeline
import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.geometry.Point2D
import javafx.scene.Cursor
import javafx.scene.canvas.GraphicsContext
import javafx.scene.control.ContextMenu
import javafx.scene.control.Control
import javafx.scene.control.SkinBase
import javafx.scene.control.Tooltip
import javafx.scene.input.MouseEvent
import javafx.scene.paint.Color
import javafx.scene.shape.StrokeLineCap
import javafx.scene.text.Font
import javafx.scene.text.FontPosture
import javafx.scene.text.FontSmoothingType
import javafx.scene.text.FontWeight
import javafx.scene.text.Text
import javafx.util.Duration
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The init block attaches the focus and visibility listeners, key bindings and mouse handlers;
 * dispose removes the two listeners again.
 */
class CodeEditorSkin(lb: CodeEditor) : SkinBase<Control>(lb) {

    val view: EditorPane = EditorPaneView(this, lb)
    /**
     * The cast of skinnable to CodeEditor is done once, on first access.
     */
    private val skinnableLazy = lazy { skinnable as CodeEditor }
    private val editor: CodeEditor get() = skinnableLazy.value
    /**
     * Holds a quoted literal of the word under the caret, rebuilt on each redraw while search is
     * active and no selection exists; drawLine paints its matches with the current-match colour.
     */
    private var searchPattern : Pattern? = null
    private val searchState = SearchState()

    /**
     * caretVisible is the current blink phase. lastBlinkTime is a System.nanoTime stamp, and
     * setCaretVisible resets it so the caret stays steady for 400 ms after it moves.
     */
    private var caretVisible = true
    private var lastBlinkTime: Long = 0

    private var showWhitespace = false

    private var gutter: LineGutter? = null

    internal var scrollX = 0.0
    internal var scrollY = 0.0

    private var placeholder: String? = null

    var completionProvider: CompletionProvider? = null
    /**
     * Used by tick in place of completionProvider when the editor's language is SQL.
     */
    private val idleTrigger: IdleListener = IdleCompletionTrigger()

    /**
     * Passed to the hover resolver by updateHover, getHoverCursor and getTooltipPosition.
     */
    internal val pointerPosition = EditorPosition()
    /**
     * Together with hoverLine, remembers the range last highlighted, so updateHover redraws only
     * when the identifier under the pointer changes.
     */
    private var hoverKey: Highlight? = null
    private var hoverLine: Int = -1
    internal val tooltip = Tooltip().apply {
        isAutoHide = true
        maxWidth = 800.0
        isWrapText = true
        isHideOnEscape = true
    }

    private val model: TextDocument
        get() = editor.document()

    val inputHandler = SuggestionPopup(this)

    internal fun peekModel(): TextDocument = model

    /**
     * Starts at -1 so the first updateGutterWidth call always sizes the gutter; a one-row document
     * gives 1 digit.
     */
    private var lineNumberDigits = -1
    /**
     * -1 means no bracket flash is running; otherwise it counts the frames left.
     */
    private var flashFrames = -1
    /**
     * Reset by updateFonts to the width of 'a' in the current font.
     */
    private var caretWidth = 12.0

    /**
     * Polling step: buffered text is committed first, so the blink and completion checks below see
     * the document after the edit.
     */
    fun tick() {
        flushPendingText()
        val now = System.nanoTime()
        // The blink only runs while the node is focused, visible and attached to a scene; the
        // gutter is repainted and the model's undo state refreshed at the same 400 ms cadence.
        if (now - lastBlinkTime > TimeUnit.MILLISECONDS.toNanos(400) && node.isFocused && node.isVisible && node.scene != null) {
            caretVisible = !caretVisible
            lastBlinkTime = now
            drawCaret()
            gutter?.paintLineNumbers()
            model.updateUndoState()
        }
        val r = completionProvider
        // Completion fires once per pause: at least 500 ms must pass since the last edit, and that
        // edit must be newer than the last request. Stamping lastInsertTime below stops a repeat
        // until the user types again.
        if (r != null && editor.completionEnabled() && node.isVisible && node.scene != null &&
            now > model.lastEditTime + TimeUnit.MILLISECONDS.toNanos(500) &&
            model.lastEditTime > model.lastInsertTime
        ) {
            // An SQL editor's completion is driven by the idle trigger, which asks again only once the caret leaves the statement.
            if (editor.language === SyntaxLanguage.SQL) idleTrigger.onIdle(editor) else {
            r.onCompletionRequest(editor, inputHandler, CompletionKind.COMPLETION, true)
            model.lastInsertTime = now
            }
        }
    }

    private fun lineTotal(): Int = model.lines.size

    /**
     * Scrolls in small steps. The view moves by one row when the caret is within 3 rows of the top
     * or bottom edge, and by one font size horizontally. For example, with size 14, x 500, scroll
     * 100 and width 400: 400 > 380, so it scrolls right by 14.
     */
    fun ensureCaretVisibleX() {
        val size = editor.fontProperty().value!!.size
        if (model.cursor.line < firstVisibleLine() + 3) {
            view.scrollVerticallyBy(-editor.lineHeight())
        } else if (model.cursor.line > firstVisibleLine() + visibleLines() - 3) {
            view.scrollVerticallyBy(editor.lineHeight())
        }
        model.cursor.onMoved()
        val x = measureUpTo(model.cursor.line, model.cursor.character)
        val h = view.horizontalScroll()
        if (x - h > view.width - 20) {
            view.scrollHorizontallyBy(size)
        } else if (x - h < 20) {
            // Takes the smaller of x - size and h - size, so the view moves left by at least one
            // font size; with x 110, h 100 and size 14 the target is 86, a shift of -14.
            var targetX = (x - size).coerceAtMost(h - size)
            view.scrollHorizontallyBy(targetX - h)
        }
    }

    /**
     * Jumps rather than steps. The caret row is placed 5 rows below the top, and a caret past the
     * right edge ends up 120 px inside it; with width 400 and x 900 the scroll becomes 620,
     * leaving the caret at 280.
     */
    fun ensureCaretVisible() {
        val size = editor.fontProperty().value!!.size
        val line = model.cursor.line
        val x = measureUpTo(line, model.cursor.character)
        if (line < firstVisibleLine() + 3 || line > firstVisibleLine() + visibleLines() - 3) {
            view.scrollVerticallyTo((line - 5) * editor.lineHeight())
        }
        val h = view.horizontalScroll()
        val width = view.width
        if (x - h > width - 20) {
            view.scrollHorizontallyTo(x - width + 120)
        } else if (x - h < 20) {
            val targetX = (x - size).coerceAtMost(h - size)
            view.scrollHorizontallyTo(targetX)
        }
        updateView()
        setCaretVisible()
    }

    fun resetCaret() {
        model.reset()
        contentWidth = 0.0
        view.resetScrollBounds()
    }

    /**
     * Returns true, after resetting scroll bounds and requesting a redraw, only when
     * model.deleteSelection reports that it removed something.
     */
    fun refreshIfChanged(): Boolean {
        if (model.deleteSelection()) {
            view.resetScrollBounds()
            updateView()
            return true
        }
        return false
    }

    fun setTokenizer(tokenizer: Tokenizer?) {
        searchState.setTokenizer(tokenizer)
        updateView()
    }

    /**
     * Sets the content width to the line's measured width plus a 20 px margin, never below the
     * view's minimum; indexes outside the document are ignored.
     */
    fun fitLineWidth(line: Int) {
        if (line in 0 until model.lines.size) {
            val width = measureUpTo(line)
            view.setContentWidth((width + 20).coerceAtLeast(view.minContentWidth()))
            view.updateScrollBounds()
        }
    }

    /**
     * Measures every line in order, passing each width through setContentWidth in turn.
     */
    fun fitAllLineWidths() {
        val size = model.lines.size
        for (line in 0 until size) {
            val width = measureUpTo(line)
            view.setContentWidth((width + 20).coerceAtLeast(view.minContentWidth()))
        }
    }

    /**
     * Vertical scroll divided by row height, clamped to the valid rows; scroll 95 with rows of 20
     * gives row 4.
     */
    fun firstVisibleLine(): Int =
        (view.verticalScroll() / editor.lineHeight()).toInt().coerceIn(0, model.getLastLineIndex().coerceAtLeast(0))

    fun visibleLines(): Int {
        // Rounds up so a partly visible bottom row is drawn too; height 410 with rows of 20 gives
        // 21.
        return ceil(view.height / editor.lineHeight()).toInt()
    }

    /**
     * These fields are a snapshot of the caret's cell, written by drawLine while painting and read
     * by drawCaret to repaint that cell between full redraws.
     */
    private var caretTokenType: TokenType? = null
    private var caretAtSelectionEnd = false
    private var caretSelected = false
    private var caretColor: Color? = null

    private var caretCharWidth = 0.0
    private var caretCodePoint = 0

    /**
     * caretX and caretY are set to -1 at the start of each redraw and stay negative when the
     * caret's cell is off-screen, which makes drawCaret skip drawing.
     */
    var caretX = 0.0
        private set
    var caretY = 0.0
        private set

    /**
     * Repaints the cell under the caret from the snapshot, erasing the previous bar, then draws a
     * new bar when the blink phase is visible. It shares the skin's monitor with updateView.
     */
    @Synchronized
    private fun drawCaret() {
        val context = view.canvas().graphicsContext2D
        if (context != null && caretX > 0 && caretY > 0) {
            val size = editor.fontProperty().value!!.size
            drawCharacter(
                context,
                caretX,
                caretY,
                caretCodePoint,
                caretCharWidth - .5,
                size,
                editor.lineHeight(),
                caretTokenType,
                caretSelected,
                caretAtSelectionEnd,
                caretColor,
                false,
                false
            )
            if (caretVisible) {
                context.stroke = editor.defaultColorProperty().value
                if (model.isModified) {
                    context.fill = Color.RED
                    context.fillRect(caretX, caretY - size, caretWidth, 0.0)
                } else {
                    context.stroke = editor.caretColorProperty().value
                    context.lineWidth = 1.4
                    context.lineCap = StrokeLineCap.ROUND
                    // caretY is the baseline, so the bar starts near the top of the cell that
                    // drawCharacter fills from y - ascent - 2, and it spans the row height less
                    // 1.4.
                    val y = caretY - size - 2 + .7
                    context.strokeLine(caretX + .5 + 1, y, caretX + .5 + 1, y + editor.lineHeight() - 1.4)
                }
            }
        }
    }

    /**
     * Full repaint in a fixed order: background, flash, search scan, rows, placeholder, caret,
     * content width, then gutter. The caret coordinates are cleared first so a caret outside the
     * visible rows is not drawn.
     */
    internal fun redraw() {
        val size = editor.fontProperty().value!!.size
        val height = editor.lineHeight()
        val first = firstVisibleLine()
        val position = EditorPosition()
        caretX = -1.0
        caretY = -1.0
        val context = view.canvas().graphicsContext2D
        if (context == null) {
            return
        } else {
            context.fontSmoothingType = FontSmoothingType.LCD
            context.fill = editor.backgroundColorProperty().value
            context.fillRect(0.0, 0.0, view.width, view.height)
            // The flash outline is drawn before the text so that the characters paint over it.
            drawBracketFlash(context)
            if (searchState.isActive()) {
                searchPattern = null
                if (!model.hasSelection) {
                    val word = searchState.wordAt(model, model.cursor)
                    searchPattern = word?.let { Pattern.compile(Pattern.quote(it)) }
                }
                // The search state is positioned at the first visible row before drawLine starts
                // advancing it cell by cell.
                searchState.scanFrom(model, first)
            }
            var width = 0.0
            caretX = -1.0
            caretY = -1.0
            val extraKws = editor.highlightPattern()
            val anchor = Anchor()
            // Stops at the document end when fewer rows remain than fit in the view.
            for (i in first until min(first + visibleLines(), model.lines.size)) {
                width = max(width, drawLine(i, context, size, height, extraKws, position, anchor))
            }
            drawPlaceholder(context)
            drawCaret()
            // Here the content width only grows, with a 30 px margin; resetCaret and resetScroll
            // set it back to zero.
            contentWidth = max(contentWidth, width + 30)
            if (view.contentWidth() < contentWidth) {
                view.updateScrollBounds()
            }
            gutter?.paintLineNumbers()
            updateGutterWidth()
        }
    }

    /**
     * Paints one row and returns its end x in content coordinates, starting from a 5 px inset. i
     * counts UTF-16 units, j counts visual columns with tabs expanded, and position.character
     * counts code points. The baseline is (row + 1) × row height - scroll; row 3 with height 20
     * and scroll 50 gives 30.
     */
    private fun drawLine(
        lineIndex: Int,
        context: GraphicsContext,
        ascent: Double,
        lineHeight: Double,
        pattern: Pattern?,
        position: EditorPosition,
        anchor : Anchor
    ): Double {
        position.line = lineIndex
        val baseline = (position.line + 1) * lineHeight - view.verticalScroll()
        val active = position.line == model.cursor.line
        var x = 5.0
        position.character = 0
        val statement = model.lines[position.line]
        val len = statement.text.length
        var highlightMatcher: Matcher? = null
        var matchEnd = -1
        var matchStart = -1
        // The editor's highlight pattern is applied only while a bar is shown above the text.
        if (pattern != null && view.top != null) {
            highlightMatcher = pattern.matcher(statement.text)
            if (highlightMatcher.find()) {
                matchStart = highlightMatcher.start()
                matchEnd = highlightMatcher.end()
            }
        }
        var wordMatcher: Matcher? = null
        var wordMatchStart = -1
        var wordMatchEnd = -1
        var j = 0
        // Word matches under the caret are skipped on rows of 3000 or more characters.
        if (searchPattern != null && len < 3000) {
            wordMatcher = searchPattern!!.matcher(statement.text)
            if (wordMatcher.find()) {
                wordMatchStart = wordMatcher.start()
                wordMatchEnd = wordMatcher.end()
            }
        }
        var i = 0
        while (i < len) {
            val codePoint = statement.text.codePointAt(i)
            val charCount = Character.charCount(codePoint)
            i += charCount
            val selected = model.isSelected(position)
            val overlay = model.hasOverlay(position.line, i)
            val advance = getAdvance(codePoint, j)
            // A tab moves j to the next tab stop; with tab size 4, a tab at column 1 advances 3
            // columns to 4.
            j += if (9 == codePoint) getTabAdvance(j) else charCount
            if (searchState.isActive() && len < 3000) {
                anchor.target = searchState.currentToken()
                if (anchor.target != null && anchor.index != anchor.target!!.start) {
                    anchor.index = anchor.target!!.start
                }
            }
            // Only cells that start inside the viewport are painted, but x still advances for
            // cells scrolled off to either side.
            if (x >= view.horizontalScroll() && x - view.horizontalScroll() < view.width) {
                // Background priority is selection, then highlight match, then current row, then
                // word match. i already points past the character, so a match [2,5) covers i
                // values 3 to 5, which are the characters at 2, 3 and 4.
                var color  = editor.backgroundColorProperty().value
                if (selected) {
                    color = editor.bracketMatchColorProperty().value
                } else if (matchStart + 1 <= i && i <= matchEnd) {
                    color = editor.searchMatchColorProperty().value
                } else if (active) {
                    color = editor.currentLineColorProperty().value
                } else if (wordMatchStart + 1 <= i && i <= wordMatchEnd) {
                    color = editor.currentMatchColorProperty().value
                }
                val token = classifyToken(anchor.target, statement.text, searchState.anchorColumn() - position.character)
                drawCharacter(
                    context,
                    x - view.horizontalScroll().roundToInt(),
                    baseline,
                    codePoint,
                    advance + 0.5,
                    ascent,
                    lineHeight,
                    token,
                    selected,
                    overlay,
                    color,
                    statement.isFlagFour(),
                    statement.isFlagTwo(),
                    underlined = model.isHighlighted(position.line, i)
                )
                // When this cell is the caret position, its geometry and colours are saved for
                // drawCaret.
                if (active && position.character == model.cursor.character) {
                    caretX = x - view.horizontalScroll()
                    caretY = baseline
                    caretCharWidth = advance
                    caretCodePoint = codePoint
                    caretTokenType = anchor.target?.type ?: null
                    caretColor = color
                    caretAtSelectionEnd = overlay
                    caretSelected = selected
                }
            }
            x += advance
            position.character++
            if (searchState.isActive()) {
                searchState.advance()
                if (i == statement.text.length - 1) {
                    statement.text = searchState.replacementText()
                }
            }
            // After each cell, each matcher moves on to its next match once the cell index has
            // passed the current match's end.
            val nextHighlight = nextMatch(highlightMatcher, matchStart, matchEnd, position.character)
            matchStart = nextHighlight.first
            matchEnd = nextHighlight.second
            val nextWordMatch = nextMatch(wordMatcher, wordMatchStart, wordMatchEnd, position.character)
            wordMatchStart = nextWordMatch.first
            wordMatchEnd = nextWordMatch.second
        }
        searchState.advance()
        // The current row's highlight is extended from the text's end to the right edge of the
        // view.
        if (active) {
            context.fill = editor.currentLineColorProperty().value
            context.fillRect(
                x - view.horizontalScroll(),
                baseline - ascent,
                view.width - x + view.horizontalScroll(),
                lineHeight
            )
            if (showWhitespace) {
                drawCharacter(
                    context,
                    x - view.horizontalScroll(),
                    baseline,
                    10,
                    getCharWidth(32) + .5,
                    ascent,
                    lineHeight,
                    null,
                    false,
                    false,
                    editor.currentLineColorProperty().value,
                    false,
                    false
                )
            }
        } else if (showWhitespace) {
            drawCharacter(
                context,
                x - view.horizontalScroll(),
                baseline,
                10,
                getCharWidth(32) + .5,
                ascent,
                lineHeight,
                null,
                false,
                false,
                editor.backgroundColorProperty().value,
                false,
                false
            )
        }
        // An overlay reported just past the last character is drawn as a space cell, so it gets a
        // zigzag at the end of the row.
        if (model.hasOverlay(position.line, i + 1)) {
            drawCharacter(
                context,
                x - view.horizontalScroll(),
                baseline,
                32,
                getCharWidth(32) + .5,
                ascent,
                lineHeight,
                anchor.target?.type,
                false,
                true,
                null,
                statement.isFlagFour(),
                statement.isFlagTwo(),
            )
        }
        // A caret after the last character is recorded as a newline cell, one space wide, on the
        // current-row colour.
        if (active && position.character == model.cursor.character) {
            caretX = x - view.horizontalScroll()
            caretY = baseline
            caretCodePoint = 10
            caretCharWidth = getCharWidth(32)
            caretColor = editor.currentLineColorProperty().value
            caretAtSelectionEnd = false
            caretSelected = false
            caretTokenType = null
        }
        return x
    }

    /**
     * Asks the matcher for its next match only when a match exists (start > -1) and index has
     * passed its end. For a match (2,5), index 6 triggers find. With no further match it returns
     * -1,-1, which stops later searching on that row; otherwise the pair comes back unchanged.
     */
    fun nextMatch(matcher: Matcher?, start: Int, end: Int, index: Int): Pair<Int, Int> {
        val m = if (matcher?.let { start > -1 && end < index } == true) matcher else null
        return m?.let {
            if (it.find()) it.start() to it.end() else -1 to -1
        } ?: (start to end)
    }

    /**
     * Paints one cell in layers: background rectangle, zigzag for overlays, a whitespace marker or
     * replacement glyph, the character in its token colour, then an optional underline.
     */
    private fun drawCharacter(
        context: GraphicsContext,
        x: Double,
        y: Double,
        codePoint: Int,
        charWidth: Double,
        ascent: Double,
        lineHeight: Double,
        token: TokenType?,
        selected: Boolean,
        overlay: Boolean,
        color: Color?,
        strong: Boolean,
        flagged: Boolean,
        underlined: Boolean = false,
    ) {
        if (color != null) {
            context.fill = color
            // Fills from y - ascent - 2 down for one row height, charWidth wide.
            context.fillRect(x + .5, y - ascent - 2, charWidth, lineHeight)
        }
        if (overlay) {
            // zigzag underline below the character
            context.stroke = if (selected) editor.selectedTextColorProperty().value else editor.errorColorProperty().value
            context.lineWidth = 1.0
            var down = true
            var os = 0.0
            // Draws 2 px segments that alternate between two heights; a 7 px cell gets segments at
            // offsets 0, 2, 4 and 6.
            while (os < charWidth) {
                context.strokeLine(
                    x + os,
                    y + -1.0 - ascent + lineHeight + (if (down) -2.0 else 0.0) - 2,
                    x + os + 2,
                    y + -1.0 - ascent + lineHeight + (if (down) 0.0 else -2.0) - 2
                )
                down = !down
                os += 2.0
            }
        }
        // Space, tab and newline get visible markers only with showWhitespace and no selection.
        // Any other code point with no glyph width gets U+FFFD in the invalid colour.
        if (32 != codePoint && 9 != codePoint && 10 != codePoint) {
            if (isMissingGlyph(codePoint)) {
                context.fill = editor.invalidColorProperty().value
                context.fillText("\uFFFD", x, y)
            }
        } else {
            if (showWhitespace && !selected) {
                context.fill = editor.whitespaceColorProperty().value
                when (codePoint) {
                    32 -> context.fillText("\u00b7", x, y)
                    9 -> context.fillText("\u00BB", x, y)
                    10 -> context.fillText("\u00B6", x, y)
                }
            }
        }
        context.font = editor.fontProperty().value
        // Text colour priority is selection (when the selection flag is on), strong row, flagged
        // row, then token type; an overlay overrides all of these with a semi-bold font.
        var tc: Color? = null
        if (selected && editor.selectionFlagProperty().value!!) {
            tc = editor.selectionColorProperty().value
        } else if (strong) {
            context.font = semiBoldFont
            tc = editor.emphasisColorProperty().value
        } else if (flagged) {
            context.font = semiBoldFont
            tc = editor.errorColorProperty().value
        } else {
            when (token) {
                TokenType.KEYWORD2, TokenType.KEYWORD -> {
                    tc = editor.keywordColorProperty().value
                    context.font = if (editor.boldKeywordsProperty().value!!) semiBoldFont else editor.fontProperty().value
                }

                TokenType.COMMENT -> {
                    context.font = italicFont
                    tc = editor.commentColorProperty().value
                }

                TokenType.COMMENT2 -> {
                    context.font = italicFont
                    tc = editor.comment2ColorProperty().value
                }

                TokenType.STRING -> tc = editor.stringColorProperty().value
                TokenType.STRING2 -> tc = editor.string2ColorProperty().value
                TokenType.TYPE, TokenType.TYPE2, TokenType.TYPE3 -> tc = editor.typeColorProperty().value
                TokenType.REGEX, TokenType.REGEX2 -> tc = editor.regexColorProperty().value
                TokenType.NUMBER -> tc = editor.numberColorProperty().value
                TokenType.DELIMITER -> tc = editor.delimiterColorProperty().value
                TokenType.IDENTIFIER -> tc = editor.identifierColorProperty().value
                null -> tc = editor.defaultColorProperty().value
                else -> tc = editor.defaultColorProperty().value
            }

        }
        if (overlay) {
            tc = if (selected) editor.selectedTextColorProperty().value else editor.errorColorProperty().value
            context.font = semiBoldFont
        }
        context.fill = tc
        context.fillText(Character.toString(codePoint), x, y)
        // This underline marks the hover highlight and is left out where a zigzag is already
        // drawn.
        if (underlined && !overlay) {
            context.stroke = editor.identifierColorProperty().value
            context.lineWidth = 1.0
            val uy = y + -2.0 - ascent + lineHeight - 2
            context.strokeLine(x, uy, x + charWidth, uy)
        }
    }

    /**
     * Restarts the blink cycle so the caret keeps the given state for a full 400 ms.
     */
    fun setCaretVisible(visible: Boolean = true) {
        lastBlinkTime = System.nanoTime()
        caretVisible = visible
        drawCaret()
    }

    /**
     * A single Text node is reused for every width measurement.
     */
    private val measureText = Text()

    private fun measureCharWidth(codePoint: Int): Double {
        measureText.font = editor.fontProperty().value
        measureText.text = Character.toString(codePoint)
        measureText.applyCss()
        return measureText.boundsInLocal.width
    }

    private val charWidthCache = HashMap<Int, Double>()

    /**
     * Widths are cached per code point; updateFonts clears the cache because widths depend on the
     * font.
     */
    fun getCharWidth(codePoint: Int): Double {
        if (charWidthCache.containsKey(codePoint)) {
            return charWidthCache[codePoint]!!
        }
        val w = measureCharWidth(codePoint)
        charWidthCache[codePoint] = w
        return w
    }

    /**
     * A tab spans the columns to the next stop, measured in space widths; at column 2 with tab
     * size 4 that is 2 spaces. A glyph narrower than 0.1, other than CR, takes the width of
     * U+FFFD, which drawCharacter draws in its place.
     */
    private fun getAdvance(codePoint: Int, column: Int): Double {
        if (9 == codePoint) {
            return getTabAdvance(column) * getCharWidth(32)
        }
        val w = getCharWidth(codePoint)
        return if (13 != codePoint && w < 0.1) getCharWidth(0xFFFD) else w
    }

    /**
     * Uses the same 0.1 threshold as getAdvance, so every cell drawn as U+FFFD is also sized as
     * one.
     */
    private fun isMissingGlyph(codePoint: Int): Boolean {
        return 13 != codePoint && 9 != codePoint && getCharWidth(codePoint) < 0.1
    }

    /**
     * maxIndex is in UTF-16 units; the result leaves out drawLine's 5 px inset, which
     * getTooltipPosition adds back.
     */
    private fun measureUpTo(lineIndex: Int, maxIndex: Int = Int.MAX_VALUE): Double {
        var width = 0.0
        val statement = model.lineAtIndex(lineIndex)
        var i = 0
        var j = 0
        while (i < maxIndex && i < statement.text.length) {
            val codePoint = statement.text.codePointAt(i)
            val charCount = Character.charCount(codePoint)
            i += charCount
            width += getAdvance(codePoint, j)
            j += if (9 == codePoint) getTabAdvance(j) else charCount
        }
        return width
    }

    /**
     * Ranges from 1 to tabSize; with tab size 4, column 6 gives 2.
     */
    private fun getTabAdvance(column: Int): Int = model.tabSize - column % model.tabSize

    private var italicFont: Font? = null
    private var semiBoldFont: Font? = null

    /**
     * Must run before drawing, because the semi-bold and italic fonts stay null until then. The
     * cache is cleared first so that caretWidth is measured with the new font.
     */
    fun updateFonts() {
        charWidthCache.clear()
        semiBoldFont = Font.font(
            editor.fontProperty().value!!.family,
            FontWeight.SEMI_BOLD,
            editor.fontProperty().value!!.size
        )
        italicFont = Font.font(
            editor.fontProperty().value!!.family,
            FontPosture.ITALIC,
            editor.fontProperty().value!!.size
        )
        model.tabSize = editor.tabSizeProperty().value!!
        caretWidth = getCharWidth('a'.code)
    }

    fun setShowWhitespace(showWhitespace: Boolean) {
        this.showWhitespace = showWhitespace
        updateView()
    }

    val isShowWhitespace: Boolean get() = showWhitespace

    fun refreshView() {
        view.resetScrollBounds()
        ensureCaretVisible()
        updateView()
    }

    fun setSelection(start: EditorPosition, end: EditorPosition) {
        model.setSelection(start, end)
        updateView()
    }

    fun setSelectionSilently(start: EditorPosition, end: EditorPosition) {
        model.setSelection(start, end)
    }

    /**
     * Text from appendText is buffered here and committed in one commitText call on the next tick.
     */
    private val pendingText = StringBuilder()

    fun resetScroll() {
        contentWidth = 0.0
        view.resetScrollBounds()
        updateView()
    }

    fun appendText(text: String) {
        pendingText.append(text)
    }

    private fun flushPendingText() {
        if (pendingText.length > 0) {
            editor.commitText(pendingText.toString(), MessageType.NO)
            pendingText.delete(0, pendingText.length)
        }
    }

    fun setPlaceholder(text: String?) {
        placeholder = text
    }

    /**
     * Only requests a redraw from the view, so several calls can merge into one paint.
     */
    @Synchronized
    fun updateView() {
        view.requestRedraw()
    }

    /**
     * Removes the same listener instances that init added.
     */
    override fun dispose() {
        skinnable.focusedProperty().removeListener(focusListener)
        skinnable.visibleProperty().removeListener(visibleListener)
        super.dispose()
        children.remove(view)
    }

    override fun layoutChildren(x: Double, y: Double, w: Double, h: Double) {
        super.layoutChildren(x, y, w, h)
        updateView()
    }

    internal val contextMenu = ContextMenu()

    fun showReplaceBar() {
        // Putting a bar in view.top also turns on drawLine's highlight-pattern matching.
        view.top = replaceBar.open(model.getSelectedText())
        replaceBar.focusInput()
    }

    fun showGotoBar() {
        view.top = gotoBar
        gotoBar.open()
    }

    val searchBar = SearchBar(lb)

    val replaceBar = ReplaceBar(lb)

    val gotoBar = GotoBar(lb)

    internal var contentWidth = 0.0

    /**
     * A gutter is created only when the left slot is empty; hiding it drops both the view slot and
     * the field.
     */
    fun setGutterVisible(active: Boolean) {
        if (active) {
            if (view.left == null) {
                val lineGutter = LineGutter(this)
                view.left = lineGutter
                gutter = lineGutter
            }
        } else {
            view.left = null
            gutter = null
        }
    }

    fun setGutter(gutter: LineGutter?) {
        this.gutter = gutter
    }

    fun clearBarAndFocus() {
        view.top = null
        view.requestFocus()
    }

    /** The focus of the skin's editor: a cell that edits in it commits when the editor loses it. */
    fun focusedProperty(): javafx.beans.property.ReadOnlyBooleanProperty = editor.focusedProperty()

    /** Shortcut+Enter in a cell that edits in the editor (where Enter commits): the line break Enter gives in the editor. */
    fun applyShortcut() {
        // A read-only editor ignores the shortcut. Otherwise any selection is deleted first, and
        // the selection collapses to the caret after the line break.
        if (editor.isReadOnly()) return
        refreshIfChanged()
        model.insertNewline()
        model.setSelection(model.cursor, model.cursor)
        view.updateScrollBounds()
        fitLineWidth(model.cursor.line)
        updateView()
    }

    fun showSearchBar() {
        view.top = searchBar.open(model.getSelectedText())
        searchBar.focusInput()
    }

    /**
     * Losing focus hides the caret; gaining it shows it and restarts the blink.
     */
    private val focusListener = ChangeListener<Boolean> { _, _, focused ->
        updateView()
        setCaretVisible(focused)
    }

    private val visibleListener = ChangeListener<Boolean> { _, _, visible ->
        if (visible) {
            updateView()
        }
    }

    init {
        EditorKeyBindings(this)
        val h = lb.lineHeight()
        view.setRowHeight(h)
        view.setAscent(h)
        // The indent width is set to 7 row heights.
        view.setIndentWidth(7 * h)
        lb.focusedProperty().addListener(focusListener)
        lb.visibleProperty().addListener(visibleListener)
        view.canvas().addEventFilter(MouseEvent.MOUSE_PRESSED, MousePressHandler(this, lb))
        view.canvas().addEventFilter(MouseEvent.MOUSE_RELEASED, MouseReleaseHandler(this, lb))
        view.canvas().addEventFilter(MouseEvent.MOUSE_DRAGGED, MouseDragHandler(this, lb))
        view.addEventFilter(MouseEvent.MOUSE_PRESSED, ContextMenuHandler(this, lb))
        view.canvas().onDragOver = DragOverHandler(this)
        view.canvas().onDragDropped = DragDropHandler2(this, lb)
        view.canvas().onMouseMoved = HoverHandler(this, lb)
        view.canvas().onMouseExited = MouseExitHandler(this)
        view.canvas().cursor = Cursor.TEXT
        children.add(view)
        // Fonts are built on a later pulse; until then semiBoldFont and italicFont are null.
        Platform.runLater { updateFonts() }
        updateView()
    }

    /**
     * The tooltip is shown on a later pulse, and only if its text still matches, so only the
     * latest request appears. With atPointer it is centred over the identifier; otherwise it sits
     * 10 px right of the mouse, and in both cases 8 px above the point.
     */
    internal fun showTooltip(text: String, event: MouseEvent, atPointer: Boolean) {
        tooltip.hide()
        tooltip.text = text
        Platform.runLater {
            if (tooltip.text != text) {
                return@runLater
            }
            val point = if (atPointer) {
                getTooltipPosition()
            } else {
                Point2D(event.screenX + 10, event.screenY)
            } ?: return@runLater
            val x = if (atPointer) point.x - tooltip.width / 2.0 else point.x
            tooltip.show(view.canvas(), x, point.y - tooltip.height - 8)
        }
    }

    /**
     * Returns the screen point at the middle of the hovered identifier, at baseline minus font
     * size, which is the top of its text. It returns null when there is no resolver, no
     * identifier, an invalid row or no font.
     */
    private fun getTooltipPosition(): Point2D? {
        val resolver = editor.hoverResolver() ?: return null
        val identifier = resolver.invoke(pointerPosition) ?: return null
        val line = identifier.line
        if (line !in 0 until model.lines.size) {
            return null
        }
        val size = editor.fontProperty().value?.size ?: return null
        val startX = 5 + measureUpTo(line, identifier.startCharacter)
        val endX = 5 + measureUpTo(line, identifier.endCharacter)
        val x = (startX + endX) / 2.0
        val y = (line + 1) * editor.lineHeight() - view.verticalScroll() - size
        return view.canvas().localToScreen(x, y)
    }

    /**
     * Clears a previous highlight when the model is disabled or nothing is under the pointer; it
     * sets and redraws a new one only when the range or row differs from the last.
     */
    internal fun updateHover() {
        if (!model.isEnabled) {
            if (hoverKey != null) {
                model.clearHighlights()
                hoverKey = null
                hoverLine = -1
                updateView()
            }
            return
        }
        val resolver = editor.hoverResolver()
        val identifier = resolver?.invoke(pointerPosition)
        if (identifier == null) {
            if (hoverKey != null) {
                model.clearHighlights()
                hoverKey = null
                hoverLine = -1
                updateView()
            }
            return
        }
        val key = Highlight(identifier.startCharacter, identifier.endCharacter)
        if (hoverKey == key && hoverLine == identifier.line) {
            return
        }
        model.setHighlight(identifier.line, identifier.startCharacter, identifier.endCharacter)
        hoverKey = key
        hoverLine = identifier.line
        updateView()
    }

    /**
     * The hand cursor needs both a hover cursor resolver and a navigable identifier under the
     * pointer.
     */
    internal fun getHoverCursor(): Cursor {
        if (editor.hoverCursorResolver() == null) {
            return Cursor.TEXT
        }
        val resolver = editor.hoverResolver()
        val identifier = resolver?.invoke(pointerPosition)
        return if (identifier?.navigable == true) Cursor.HAND else Cursor.TEXT
    }

    /**
     * Identifiers whose text, lowercased, is in the editor's extra keywords are drawn as KEYWORD.
     * offset turns the token start into an index in this row, and an out-of-range slice keeps the
     * original type.
     */
    private fun classifyToken(
        token: Token2?,
        text: String,
        offset: Int,
    ): TokenType? {
        if (token == null || token.type == null) {
            return null
        }
        val type = token.type
        if (type != TokenType.IDENTIFIER) {
            return type
        }
        val extra = editor.extraKeywords() ?: return type
        val start = token.start - offset
        val end = start + token.length
        if (start < 0 || end > text.length) {
            return type
        }
        val word = text.substring(start, end).lowercase(Locale.ROOT)
        return if (extra.contains(word)) TokenType.KEYWORD else type
    }

    /**
     * Clears the canvas and draws the text anchored at the centre point.
     */
    fun drawMessage(text: String?) {
        val context = view.canvas().graphicsContext2D
        if (context != null) {
            context.fontSmoothingType = FontSmoothingType.LCD
            context.fill = editor.backgroundColorProperty().value
            context.fillRect(0.0, 0.0, view.width, view.height)
            context.fill = editor.textColorProperty().value
            context.fillText(text, (view.width + 1) / 2.0, (view.height + 1) / 2.0)
        }
    }


    /**
     * The placeholder is drawn only while the document is empty, at x 12 on the first row's
     * baseline.
     */
    private fun drawPlaceholder(context: GraphicsContext) {
        val text = placeholder
        if (model.isEmpty2() && text != null) {
            context.font = editor.fontProperty().value
            context.fill = editor.textColorProperty().value
            context.stroke = editor.textColorProperty().value
            context.fillText(text, 12.0, editor.lineHeight())
        }
    }

    /**
     * A timeline requests a redraw every 20 ms, 31 times. Each redraw decrements flashFrames, so a
     * new flash can start only once it is back at -1.
     */
    fun startBracketFlash() {
        if (flashFrames == -1) {
            flashFrames = 30
            val kf = KeyFrame(Duration.millis(20.0), { _ -> updateView() })
            val timeline = Timeline(kf)
            timeline.cycleCount = 31
            timeline.play()
        }
    }

    private fun drawBracketFlash(gc: GraphicsContext) {
        if (flashFrames > -1) {
            gc.stroke = editor.bracketFlashColorProperty().value
            // The outline shrinks inward as frames are used up: at 30 it borders the whole view,
            // and at 24 with width 300 it is inset 60 px, leaving it 180 px wide.
            val dx = (30 - flashFrames) * view.width / 30
            val dy = (30 - flashFrames) * view.height / 30
            gc.strokeRect(dx, dy, view.width - 2 * dx, view.height - 2 * dy)
            flashFrames--
        }
    }

    /**
     * Maps a canvas point to a row and column. The row comes from scroll plus y over the row
     * height. The column is found by adding cell advances from the 5 px inset; past the text,
     * cells count as spaces, so the column can exceed the line length unless stopAtLineEnd is set.
     */
    internal fun moveCaretToPoint(x: Double, y: Double, position: EditorPosition, stopAtLineEnd: Boolean) {
        val line = ((view.verticalScroll() + y) / editor.lineHeight()).toInt()
            .coerceIn(0, model.getLastLineIndex().coerceAtLeast(0))
        position.line = line
        if (line !in 0 until model.lines.size) {
            position.character = 32
            return
        }
        var width = 5.0
        model.clampPosition(position)
        position.character = 0
        val statement = model.lines[line]
        var i = 0
        var j = 0
        var codePoint: Int
        while (true) {
            codePoint = if (i < statement.text.length) {
                statement.text.codePointAt(i)
            } else {
                32
            }
            val charCount = Character.charCount(codePoint)
            i += charCount
            val charWidth = getAdvance(codePoint, j)
            // Stops at the first cell whose right edge reaches past the pointer plus half a space.
            // With 8 px cells and x 21, the edges 13 and 21 are below 25 but 29 is not, giving
            // column 2.
            if (!(width + charWidth < x + view.horizontalScroll() + getCharWidth(32) / 2)) {
                break
            }
            position.character++
            if (stopAtLineEnd && i >= statement.text.length) {
                break
            }
            j += if (codePoint == 9) getTabAdvance(j) else charCount
            width += charWidth
        }
    }

    private fun updateGutterWidth() {
        // Digits are floor(log10(rows)) + 1, capped at 3: 42 rows give 2, 250 give 3. The gutter
        // becomes 8 + digits × font size wide, and layout is requested only when the digit count
        // changes.
        val newDigits = min(3.0, (log10(lineTotal().toDouble()) + 1).toInt().toDouble()).toInt()
        if (gutter != null && lineNumberDigits != newDigits) {
            gutter!!.prefWidth = 8 + newDigits * editor.fontProperty().value!!.size
            view.requestLayout()
            lineNumberDigits = newDigits
        }
    }

}
