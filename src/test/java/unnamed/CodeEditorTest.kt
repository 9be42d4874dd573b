package unnamed

import javafx.scene.Scene
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.stage.Stage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CodeEditorTest {
    private val stages = mutableListOf<Stage>()

    @AfterEach
    fun close() = stages.forEach { fx { it.hide() } }

    private fun editor(language: SyntaxLanguage = SyntaxLanguage.SQL): CodeEditor {
        startFx()
        return fx {
            CodeEditor(language).also {
                stages.add(Stage().apply { scene = Scene(it, 600.0, 300.0); show() })
                it.requestFocus()
            }
        }
    }

    private fun press(editor: CodeEditor, code: KeyCode, shortcut: Boolean = false, shift: Boolean = false) = fx {
        KeyEvent.fireEvent(editor, KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, shortcut, false, false))
    }

    private fun type(editor: CodeEditor, text: String) = text.forEach { c ->
        if (c == '\n') press(editor, KeyCode.ENTER)
        else fx { KeyEvent.fireEvent(editor, KeyEvent(KeyEvent.KEY_TYPED, c.toString(), "", KeyCode.UNDEFINED, false, false, false, false)) }
    }

    @Test
    fun typingEditsTheTextAndUndoTakesItBack() {
        val editor = editor()
        type(editor, "select 1\nfrom t")
        assertEquals("select 1\nfrom t", fx { editor.getText() })
        press(editor, KeyCode.BACK_SPACE)
        assertEquals("select 1\nfrom ", fx { editor.getText() })
        press(editor, KeyCode.HOME, shift = true)
        assertEquals("from ", fx { editor.getSelectedText() })
        press(editor, KeyCode.X, shortcut = true)
        assertEquals("select 1\n", fx { editor.getText() })
        Thread.sleep(600)
        press(editor, KeyCode.UP)
        press(editor, KeyCode.HOME)
        press(editor, KeyCode.V, shortcut = true)
        assertEquals("from select 1\n", fx { editor.getText() })
        Thread.sleep(600)
        press(editor, KeyCode.Z, shortcut = true)
        assertEquals("select 1\n", fx { editor.getText() })
    }
}
