package unnamed

/** A range of a document between an anchor and a head; start and end are the two in text order. */
class EditRequest(private val doc: TextDocument) {
    val anchor = EditorPosition()
    val head = EditorPosition()

    val start: EditorPosition get() = if (anchor.isAfter(head)) head else anchor
    val end: EditorPosition get() = if (anchor.isAfter(head)) anchor else head

    /** The end that moves as the range is dragged or extended. */
    val target: EditorPosition get() = head

    fun isActive(): Boolean = anchor.line != head.line || anchor.character != head.character

    fun reset() {
        anchor.setPosition(0, 0)
        head.setPosition(0, 0)
    }
}
