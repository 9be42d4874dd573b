/*
 * Streams a TextDocument's lines, from the starting line through lastLine inclusive, as one
 * character stream with '\n' between lines but none after the last; line and column keep the place
 * between read calls.
 */
package unnamed

import java.io.Reader

class LineRangeReader(
    private val owner: TextDocument,
    private var line: Int,
    private val lastLine: Int,
) : Reader() {

    private var column = 0

    override fun read(cbuf: CharArray, off: Int, len: Int): Int {
        var totalRead = 0
        var offset = off
        var remaining = len

        while (remaining > 0 && line <= lastLine && line < owner.lines.size) {
            val currentLine = owner.lines[line]
            val lineText = currentLine.text

            if (column < lineText.length) {
                val canRead = minOf(remaining, lineText.length - column)
                lineText.toCharArray(cbuf, offset, column, column + canRead)
                column += canRead
                totalRead += canRead
                offset += canRead
                remaining -= canRead
            }

            if (remaining <= 0) {
                break
            }

            // The separator is written only once a line is fully copied, so a buffer that fills
            // exactly at a line end gets the '\n' at the start of the next call.
            if (column >= lineText.length) {
                if (line >= lastLine || line >= owner.lines.lastIndex) {
                    break
                }
                cbuf[offset] = '\n'
                offset++
                remaining--
                totalRead++
                line++
                column = 0
            }
        }

        return if (totalRead > 0) totalRead else -1
    }

    override fun close() {}
}
