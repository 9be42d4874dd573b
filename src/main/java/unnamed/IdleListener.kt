package unnamed

/** Told by the editor's skin when the user has paused typing. */
interface IdleListener {
    fun onIdle(editor: CodeEditor)
}
