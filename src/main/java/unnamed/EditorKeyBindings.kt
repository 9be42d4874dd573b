/*
 * Turns keyboard input on a CodeEditor into document edits, caret moves, clipboard calls and
 * search bars. The init block fills the inherited key map with shortcut handlers. It then attaches
 * three handlers to the editor: KEY_TYPED events go to handleTyping, and KEY_PRESSED events go
 * both to handleKeyEvent and to handleNavigation. The two private paths are reached through the
 * companion's static dispatchers. Every path works on the same document cursor and selection and
 * on the skin's view. Most paths end by notifying the cursor, redrawing, showing the caret and
 * consuming the event.
 */
package unnamed

import java.util.function.Predicate
import javafx.event.EventHandler
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyCodeCombination
import javafx.scene.input.KeyCombination
import javafx.scene.input.KeyEvent

class EditorKeyBindings(
  private val controller: CodeEditorSkin
) : KeyMap() {
  /**
   * Re-read from the skin and cast on every access, so a skinnable that is not a CodeEditor throws
   * ClassCastException on first use, which already happens inside init.
   */
  private val editor: CodeEditor
    get() = controller.skinnable as CodeEditor

  // Lets plain keys through, and Alt input without Meta on the platforms that type characters with it
  private val keyFilter: Predicate<KeyEvent> = Predicate(::isInsertableKey)

  init {
    // Each put ties one key combination to a handler. Handlers ending in finishKeyEdit consume the
    // event, while those that skip it leave the key press unconsumed.
    this.put(
      KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // copy
        editor.clipboardCopy()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.INSERT, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // copy
        editor.clipboardCopy()
        finishKeyEdit(keyEvent)
      }
    )

    // Uses CONTROL_DOWN rather than SHORTCUT_DOWN, so this stays on the Control key even where
    // Shortcut means Meta.
    this.put(
      KeyCodeCombination(KeyCode.SPACE, KeyCombination.CONTROL_DOWN),
      EventHandler { keyEvent ->
        // code completion
        val provider = controller.completionProvider
        // With no completion provider set, nothing runs and finishKeyEdit is skipped, so the key
        // press is not consumed here.
        if (provider != null) {
          provider.onCompletionRequest(
            editor, controller.inputHandler,
            CompletionKind.COMPLETION,
            false
          )
          finishKeyEdit(keyEvent)
        }
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.P, KeyCombination.CONTROL_DOWN),
      EventHandler { keyEvent ->
        // code signature
        val provider = controller.completionProvider
        if (provider != null) {
          provider.onCompletionRequest(
            editor, controller.inputHandler,
            CompletionKind.SIGNATURE,
            false
          )
          finishKeyEdit(keyEvent)
        }
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.A, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // select all
        editor.document().selectAll()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.V, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // paste
        editor.clipboardPaste()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.INSERT, KeyCombination.SHIFT_DOWN),
      EventHandler { keyEvent ->
        // paste
        editor.clipboardPaste()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.X, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // cut
        editor.clipboardCut()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.DELETE, KeyCombination.SHIFT_DOWN),
      EventHandler { keyEvent ->
        // cut
        editor.clipboardCut()
        finishKeyEdit(keyEvent)
      }
    )

    // Unlike the clipboard bindings, this handler skips finishKeyEdit: the cursor is not notified,
    // the view is not refreshed here and the event stays unconsumed.
    this.put(
      KeyCodeCombination(KeyCode.D, KeyCombination.SHORTCUT_DOWN),
      EventHandler { editor.document().duplicateLine() }
    )

    this.put(
      KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // undo
        editor.document().undo()
        // Scrolls to wherever undo left the cursor before finishKeyEdit redraws.
        controller.ensureCaretVisible()
        finishKeyEdit(keyEvent)
      }
    )

    // handleNavigation's BACK_SPACE branch does nothing while Alt is held, so this undo key does
    // not also erase text there.
    this.put(
      KeyCodeCombination(KeyCode.BACK_SPACE, KeyCombination.ALT_DOWN),
      EventHandler { keyEvent ->
        // undo
        editor.document().undo()
        controller.ensureCaretVisible()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(
        KeyCode.Z,
        KeyCombination.SHORTCUT_DOWN,
        KeyCombination.SHIFT_DOWN
      ),
      EventHandler { keyEvent ->
        // redo
        editor.document().redo()
        controller.ensureCaretVisible()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(
        KeyCode.BACK_SPACE,
        KeyCombination.ALT_DOWN,
        KeyCombination.SHIFT_DOWN
      ),
      EventHandler { keyEvent ->
        // redo
        editor.document().redo()
        controller.ensureCaretVisible()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.Y, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // redo
        editor.document().redo()
        controller.ensureCaretVisible()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(
        KeyCode.U,
        KeyCombination.SHORTCUT_DOWN,
        KeyCombination.SHIFT_DOWN
      ),
      EventHandler { keyEvent ->
        // toggle case
        editor.toggleCase()
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.UP, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // scroll up
        val view: EditorViewport = controller.view
        // scrollBy takes a signed amount: -10.0 moves the view up, and the Down binding passes
        // +10.0.
        view.scrollBy(-(10.0))
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.DOWN, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // scroll down
        val view: EditorViewport = controller.view
        view.scrollBy(10.0)
        finishKeyEdit(keyEvent)
      }
    )

    // The Shift variant passes true to moveWordRight.
    this.put(
      KeyCodeCombination(KeyCode.RIGHT, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // move right to next word
        moveWordRight(false)
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(
        KeyCode.RIGHT,
        KeyCombination.SHORTCUT_DOWN,
        KeyCombination.SHIFT_DOWN
      ),
      EventHandler { keyEvent ->
        // select right to next word
        moveWordRight(true)
        finishKeyEdit(keyEvent)
      }
    )

    // The Shift variant passes true to moveWordLeft.
    this.put(
      KeyCodeCombination(KeyCode.LEFT, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // move left to previous word
        moveWordLeft(false)
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(
        KeyCode.LEFT,
        KeyCombination.SHORTCUT_DOWN,
        KeyCombination.SHIFT_DOWN
      ),
      EventHandler { keyEvent ->
        // select left to previous word
        moveWordLeft(true)
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.HOME, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // carat move to document start
        moveCaretToDocumentStart(false)
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.END, KeyCombination.SHORTCUT_DOWN),
      EventHandler { keyEvent ->
        // carat move to document end
        moveCaretToDocumentEnd(false)
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(
        KeyCode.HOME,
        KeyCombination.SHORTCUT_DOWN,
        KeyCombination.SHIFT_DOWN
      ),
      EventHandler { keyEvent ->
        // select to document start
        moveCaretToDocumentStart(true)
        finishKeyEdit(keyEvent)
      }
    )

    this.put(
      KeyCodeCombination(
        KeyCode.END,
        KeyCombination.SHORTCUT_DOWN,
        KeyCombination.SHIFT_DOWN
      ),
      EventHandler { keyEvent ->
        // select to document end
        moveCaretToDocumentEnd(true)
        finishKeyEdit(keyEvent)
      }
    )

    // The three bar bindings only open a bar; they neither redraw through finishKeyEdit nor
    // consume the key press.
    this.put(
      KeyCodeCombination(KeyCode.R, KeyCombination.SHORTCUT_DOWN),
      EventHandler {
        // replace bar
        controller.showReplaceBar()
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.F, KeyCombination.SHORTCUT_DOWN),
      EventHandler {
        // search bar
        controller.showSearchBar()
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.G, KeyCombination.SHORTCUT_DOWN),
      EventHandler {
        // goto bar
        controller.showGotoBar()
      }
    )

    this.put(
      KeyCodeCombination(KeyCode.ESCAPE),
      EventHandler { editor.handleEscape() }
    )

    // F3 and Shift+F3 differ only in find's first argument, true here and false below.
    this.put(
      KeyCodeCombination(KeyCode.F3),
      EventHandler { editor.find(true, true, true, true) }
    )

    this.put(
      KeyCodeCombination(KeyCode.F3, KeyCombination.SHIFT_DOWN),
      EventHandler { editor.find(false, true, true, true) }
    )

    // Two KEY_PRESSED handlers are added, this one first; the second one leads to
    // handleNavigation.
    editor.addEventHandler(
      KeyEvent.KEY_PRESSED,
      PressedKeyHandler(this)
    )

    editor.addEventHandler(
      KeyEvent.KEY_TYPED,
      TypedKeyHandler(this)
    )

    editor.addEventHandler(
      KeyEvent.KEY_PRESSED,
      NavigationKeyHandler(this)
    )
  }

  /**
   * Shared ending for bound shortcuts: tells the cursor it moved, redraws, shows the caret, then
   * consumes the event to stop further propagation.
   */
  private fun finishKeyEdit(event: KeyEvent) {
    editor.document().cursor.onMoved()
    controller.updateView()
    controller.setCaretVisible()
    event.consume()
  }

  private fun handleNavigation(event: KeyEvent) {
    // TAB goes to handleTyping, which indents or inserts spaces and runs its own tail. The when
    // then reaches else and returns, so the tail below does not run a second time.
    if (event.code == KeyCode.TAB) {
      handleTyping(event)
      event.consume()
    }

    when (event.code) {
      KeyCode.HOME -> {
        moveCaretToLineStart(false)
      }
      KeyCode.END -> {
        moveCaretToLineEnd(false)
      }
      KeyCode.UP -> {
        // With Control held, Up scrolls and returns before the tail, so the selection is untouched
        // and the event is not consumed here.
        if (event.isControlDown) {
          controller.view.scrollBy(-(10.0))
          return
        }

        editor.document().cursor.moveBy(-1, 0)
      }
      KeyCode.DOWN -> {
        // Down tests isShortcutDown where Up tests isControlDown; the two differ on platforms
        // where Shortcut is Meta.
        if (event.isShortcutDown) {
          controller.view.scrollBy(10.0)
          return
        }

        editor.document().cursor.moveBy(1, 0)
      }
      KeyCode.LEFT -> {
        // With Control held nothing moves here, yet the tail below still runs, collapsing or
        // extending the selection at the current cursor and consuming the event.
        if (!event.isControlDown)
          editor.document().cursor.moveHorizontally(false)
      }
      KeyCode.RIGHT -> {
        if (!event.isControlDown)
          editor.document().cursor.moveHorizontally(true)
      }
      KeyCode.PAGE_UP -> {
        // Page keys shift the same argument Up changes by one line; with 30 visible lines Page Up
        // becomes moveBy(-30, 0).
        editor.document().cursor.moveBy(
          -(controller.visibleLines()), 0
        )
        controller.ensureCaretVisible()
      }
      KeyCode.PAGE_DOWN -> {
        editor.document().cursor.moveBy(
          controller.visibleLines(), 0
        )
        controller.ensureCaretVisible()
      }
      KeyCode.ENTER -> {
        // When read-only, Enter only shows the tip, but the tail still runs and consumes the
        // event.
        if (!editor.isReadOnly()) {
          controller.refreshIfChanged()
          editor.document().insertNewline()
          controller.view.updateScrollBounds()
        } else {
          showReadOnlyNotification()
        }
      }
      KeyCode.ESCAPE -> {
        editor.document().setSelection(
          editor.document().cursor,
          editor.document().cursor
        )
      }
      KeyCode.BACK_SPACE -> {
        if (!editor.isReadOnly() && !event.isAltDown) {
          // Shortcut+Backspace with nothing selected first selects back to the previous word, so
          // the backspace call below runs with that word selected.
          if (event.isShortcutDown && !editor.document().hasSelection) {
            moveWordLeft(true)
          }

          // A true result from refreshIfChanged skips the deletion for this press.
          if (!controller.refreshIfChanged()) {
            editor.document().backspace()
            controller.ensureCaretVisibleX()
          }
        }
      }
      KeyCode.DELETE -> {
        // Shift+Delete is bound to cut, so this branch does nothing while Shift is held.
        if (!editor.isReadOnly() && !event.isShiftDown) {
          if (!controller.refreshIfChanged()) {
            editor.document().deleteForward()
            controller.ensureCaretVisibleX()
          }
        }
      }
      else -> {
        // Keys not listed above return here, leaving the event unconsumed and skipping the tail.
        return
      }
    }

    editor.document().cursor.onMoved()
    // Without Shift, and always for Delete and Backspace, the selection collapses onto the cursor.
    // With Shift only the target end follows the cursor and the other end stays put, so Shift+End
    // from column 2 selects from column 2 to the line end.
    if (!event.isShiftDown ||
      event.code == KeyCode.DELETE ||
      event.code == KeyCode.BACK_SPACE
    ) {
      editor.document().setSelection(
        editor.document().cursor,
        editor.document().cursor
      )
    } else {
      editor.document().selection.target.copyFrom(
        editor.document().cursor
      )
    }

    controller.fitLineWidth(editor.document().cursor.line)
    controller.updateView()
    controller.setCaretVisible()
    event.consume()
  }

  private fun handleTyping(event: KeyEvent) {
    // Read-only input shows the tip and returns before the tail, so the typed event is not
    // consumed here.
    if (editor.isReadOnly()) {
      this.showReadOnlyNotification()
      return
    }

    if (event.code == KeyCode.TAB) {
      if (editor.document().hasSelection) {
        if (event.isShiftDown) {
          editor.document().unindentLines()
        } else {
          editor.document().indentLines()
        }
      } else {
        // Without a selection, Tab inserts tabSize spaces, e.g. four when tabSize is 4; with a
        // selection, Shift picks unindent over indent.
        this.insertText(" ".repeat(editor.document().tabSize))
      }
    } else if (
      keyFilter.and(::isAllowedCharacter)
        .and(::isBasicCodePoint)
        .test(event)
    ) {
      // Reached only when keyFilter, isAllowedCharacter and isBasicCodePoint all accept the event.
      val character: String = event.character
      this.insertText(character)
    }

    // This tail runs even when nothing was inserted, so typed events rejected by the filters are
    // still consumed.
    controller.fitLineWidth(editor.document().cursor.line)
    controller.updateView()
    controller.setCaretVisible()
    event.consume()
  }

  private fun showReadOnlyNotification() {
    // The tip appears only when shouldShowTip allows it for this key; otherwise the call does
    // nothing.
    if (PreferenceStore.shouldShowTip("readOnlyNotification", 4)) {
      editor.messages.showNotification(
        this.editor.scene,
        "readOnlyNotification"
      )
    }
  }

  private fun insertText(s: String) {
    // refreshIfChanged runs before inserting, but unlike the Backspace path its result does not
    // stop the insert.
    controller.inputHandler.hide()
    controller.refreshIfChanged()
    editor.document().insert(s)
    // Collapses the selection onto the cursor that insert left behind.
    editor.document().setSelection(
      editor.document().cursor,
      editor.document().cursor
    )
    controller.ensureCaretVisibleX()
  }

  private fun moveWordRight(selecting: Boolean) {
    editor.document().moveWordRight(selecting)
    controller.ensureCaretVisible()
  }

  private fun moveWordLeft(selecting: Boolean) {
    editor.document().moveWordLeft(selecting)
    controller.ensureCaretVisible()
  }

  /**
   * When z is true, the selection runs from the old cursor to column 0, set before the cursor
   * moves. handleNavigation passes false and builds Shift selections in its own tail.
   */
  private fun moveCaretToLineStart(z: Boolean) {
    if (z)
      editor.document().setSelection(
        editor.document().cursor,
        EditorPosition(editor.document().cursor.line, 0)
      )

    editor.document().cursor.setPosition(
      editor.document().cursor.line, 0
    )
    controller.ensureCaretVisible()
  }

  /**
   * Int.MAX_VALUE is passed as the column for both the selection end and the cursor, in place of
   * the line's length.
   */
  private fun moveCaretToLineEnd(z: Boolean) {
    if (z)
      editor.document().setSelection(
        editor.document().cursor,
        EditorPosition(editor.document().cursor.line, Int.MAX_VALUE)
      )

    editor.document().cursor.setPosition(
      editor.document().cursor.line, Int.MAX_VALUE
    )
    controller.ensureCaretVisible()
  }

  /**
   * Shortcut+Shift+Home passes true, setting the selection from the current cursor to 0,0 before
   * the cursor moves there.
   */
  private fun moveCaretToDocumentStart(z: Boolean) {
    if (z)
      editor.document().setSelection(
        editor.document().cursor,
        EditorPosition(0, 0)
      )

    editor.document().cursor.setPosition(0, 0)
    controller.ensureCaretVisible()
  }

  private fun moveCaretToDocumentEnd(z: Boolean) {
    if (z)
      editor.document().setSelection(
        editor.document().cursor,
        EditorPosition(editor.document().getLastLineIndex(), Int.MAX_VALUE)
      )

    editor.document().cursor.setPosition(editor.document().getLastLineIndex(), Int.MAX_VALUE)
    controller.ensureCaretVisible()
  }

  private fun isAllowedCharacter(event: KeyEvent): Boolean {
    return EditorUtils.isPrintable(event.character)
  }

  private fun isBasicCodePoint(event: KeyEvent): Boolean {
    // Tests the KeyCode's numeric value, not event.character, against the supplementary range from
    // 0x10000 up.
    return !Character.isSupplementaryCodePoint(event.code.code)
  }

  private fun isInsertableKey(event: KeyEvent): Boolean {
    // Ctrl alone fails both clauses. On Windows or Linux, Ctrl+Alt without Meta passes through the
    // second clause.
    return (!event.isControlDown &&
      !event.isMetaDown) ||
      (
        (CodeEditor.isWindows() || CodeEditor.isLinux()) &&
          !event.isMetaDown &&
          event.isAltDown
        )
  }

  companion object {
    /**
     * A companion can reach private members of its outer class, so these static entry points let
     * the separate handler classes call handleTyping and handleNavigation.
     */
    @JvmStatic
    fun dispatchTypedEvent(
      editor: EditorKeyBindings,
      event: KeyEvent
    ) {
      editor.handleTyping(event)
    }

    @JvmStatic
    fun dispatchNavigationEvent(
      editor: EditorKeyBindings,
      event: KeyEvent
    ) {
      editor.handleNavigation(event)
    }
  }
}
