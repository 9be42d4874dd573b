/*
 * Paints line numbers for the editor's visible lines onto a canvas that fills this pane. Each
 * paint clears to the background color and draws a thin right border. It then walks from the first
 * visible line until either the visible-line count or the document's end is reached. Lines inside
 * a multi-line selection show numbers counted from the selection's start line, on a highlighted
 * background. Lines inside an active scratch range also get a green bar near the right edge.
 */
package unnamed

import javafx.scene.canvas.Canvas
import javafx.scene.canvas.GraphicsContext
import javafx.scene.layout.Border
import javafx.scene.layout.Pane
import javafx.scene.paint.Color

class LineGutter(private val editor: CodeEditorSkin) : Pane() {
    private val canvas = Canvas()

    init {
        styleClass.add("code-editor")
        prefWidth = 40.0
        border = Border.EMPTY
        children.add(canvas)
        // Binding keeps the canvas the same size as the pane, so the full-area fill and border
        // follow resizes.
        canvas.widthProperty().bind(this.widthProperty())
        canvas.heightProperty().bind(this.heightProperty())
        paintLineNumbers()
    }

    fun paintLineNumbers() {
        // Painting is skipped while hidden or before the pane is in a scene.
        if (!this.isVisible || scene == null) {
            return
        }
        val model = editor.skinnable as CodeEditor
        val fontSize: Double = model.fontProperty().value.size
        val firstLine = editor.firstVisibleLine()
        val lineHeight = model.lineHeight()
        val selectionLine: Int = model.document.selection.start.line
        val selectionEndLine: Int = model.document.selection.end.line
        val gc: GraphicsContext = canvas.graphicsContext2D
        gc.fill = model.backgroundColorProperty().value
        gc.fillRect(0.0, 0.0, canvas.width, canvas.height)
        gc.font = model.fontProperty().value
        gc.fill = model.textColorProperty().value
        gc.stroke = model.textColorProperty().value
        gc.lineWidth = 0.2
        gc.strokeLine(this.width - 0.2, 0.0, this.width - 0.2, this.height - 1)
        gc.lineWidth = 1.0
        var lineNumber = firstLine
        while (lineNumber < firstLine + editor.visibleLines() && lineNumber < model.document.lines.size) {
            val y = (lineNumber + 1) * lineHeight - editor.view.scrollOffset
            // The strict start < end check means a single-line selection is painted like any other
            // line.
            if (lineNumber >= selectionLine && lineNumber <= selectionEndLine && selectionLine < selectionEndLine) {
                val lineNumberStr = "" + (lineNumber + 1 - model.document.selection.start.line)
                // The highlight width is the digit count times getCharWidth(49).
                val width = lineNumberStr.length * editor.getCharWidth(49)
                gc.fill = model.currentLineNumberColor.value
                // The box starts fontSize above the baseline and is one lineHeight tall.
                gc.fillRect(4.0, y - fontSize, width, lineHeight)
                gc.fill = model.activeLineNumberColor.value
                gc.fillText("" + lineNumberStr, 4.0, y)
            } else {
                gc.fill = model.textColorProperty().value
                gc.fillText("" + (lineNumber + 1), 4.0, y)
            }
            if (model.document.scratchRange.isActive() && lineNumber >= model.document.scratchRange.start.line && lineNumber <= model.document.scratchRange.end.line) {
                gc.stroke = Color.GREEN
                gc.lineWidth = 1.0
                gc.strokeLine(this.width - 2, y - fontSize, this.width - 2, y - fontSize + lineHeight)
            }
            lineNumber++
        }
    }

    companion object
}
