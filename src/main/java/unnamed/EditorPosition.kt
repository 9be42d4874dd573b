/*
 * A mutable lsp4j Position that compares positions line first, then character. Its mutator methods
 * notify subclasses after each change.
 */
package unnamed

import org.eclipse.lsp4j.Position

/**
 * Tracks a position in the editor. Modifiable [Position] subclass.
 */
open class EditorPosition : Position {
    constructor() {

    }

    constructor(line: Int, character: Int) {
        this.line = line
        this.character = character
    }

    constructor(other: EditorPosition) {
        this.line = other.line
        this.character = other.character
    }

    fun copyFrom(other: EditorPosition) {
        this.line = other.line
        this.character = other.character
        onMoved()
    }

    fun setPosition(line: Int, character: Int) {
        this.line = line
        this.character = character
        onMoved()
    }

    /**
     * Adds the deltas with no bounds checks, so a result can be negative.
     */
    fun moveBy(dLine: Int, dCharacter: Int) {
        this.line += dLine
        this.character += dCharacter
        onMoved()
    }

    /**
     * Called after copyFrom, setPosition and moveBy, but not by the constructors.
     */
    open fun onMoved() {
        // no-op; subclasses can override to react to position change
    }

    /**
     * A strict comparison: equal positions such as 2:5 and 2:5 give false here, while isAtOrAfter
     * returns true for them.
     */
    fun isAfter(other: EditorPosition): Boolean =
        line > other.line || (line == other.line && character > other.character)

    fun isAtOrAfter(other: EditorPosition): Boolean =
        line > other.line || (line == other.line && character >= other.character)

    override fun toString(): String =
        "$line:$character"
}
