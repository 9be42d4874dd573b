/*
 * On idle callbacks, offers SQL completions in a focused editor with no popup showing, at most
 * once per 800 ms.
 */
package unnamed

import java.util.concurrent.TimeUnit

internal class IdleCompletionTrigger : IdleListener {
    private var lastIdleTime: Long = 0
    public override fun onIdle(editor: CodeEditor) {
        val now: Long = System.nanoTime()
        if (editor.isFocused && now > this.lastIdleTime + TimeUnit.MILLISECONDS.toNanos(800) && editor.language===SyntaxLanguage.SQL && !editor.isPopupShowing) {
            val doc: TextDocument = editor.document
            // The scratch range is relocated only once the cursor has left it, and it is reset
            // when completions should not show.
            if (!doc.scratchRange.covers(doc.cursor)) {
                doc.scratchRange.locate(doc.cursor)
                if (Completions.shouldShow(doc.scratchRange.start, doc)) {
                    Completions.show(doc.scratchRange.end, doc)
                } else {
                    doc.scratchRange.reset()
                }
            }
            // The timestamp advances only when every outer condition passed.
            this.lastIdleTime = now
        }
    }
}
