/*
 * A list of pattern children, text tokens and nested SegmentTree groups, that is itself a pattern
 * element inside its owning SegmentTree. addText and addGroup append children, and addGroup hands
 * back the new group so callers can keep filling it. enable and disable push the flag down through
 * every child, and render only produces text while enabled. The positional accessors share nodeAt,
 * which counts only groups and optional tokens.
 */
package unnamed

class PatternSequence(
    private val owner: SegmentTree
) : ArrayList<PatternElement>(),
    PatternElement {

    /**
     * Starts false, so render returns an empty string until enable() has been called.
     */
    private var enabled = false

    fun getOwner() : SegmentTree {
        return owner
    }

    public fun addText(text: String){
        add(Token(this, text))
    }

    public fun addGroup() : SegmentTree {
        return SegmentTree(this).also {
            add(it)
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // Joins the children's toString output with single spaces. The space is only added once
        // the builder holds text, so a leading child that prints empty adds no separator.
        for (node in this) {
            if (builder.isNotEmpty()) {
                builder.append(" ")
            }
            builder.append(node)
        }
        return builder.toString()
    }

    override fun enable() {
        enabled = true
        for (node in this) {
            node.enable()
        }
    }

    override fun disable() {
        enabled = false
        for (node in this) {
            node.disable()
        }
    }

    // Groups always count as a position; tokens only when optional.
    private fun nodeAt(index: Int) : PatternElement {
        // Example: for children [optional token A, required token B, group G], index 0 gives A and
        // index 1 gives G. B is skipped, and index 2 throws.
        var currentIndex = 0
        for (node in this) {
            if (node is SegmentTree) {
                if (currentIndex == index)
                    return node
                currentIndex++
            } else {
                // Any child that is not a SegmentTree is expected to be a Token, otherwise this
                // cast fails.
                val token = node as Token
                if (token.isOptional) {
                    if (currentIndex == index)
                        return token
                    currentIndex++
                }
            }
        }
        throw IllegalArgumentException("No pattern node found at position $index in pattern: $this")
    }

    public fun textAt(index: Int) : String {
        return nodeAt(index).render()
    }

    public fun phraseAt(index: Int) : ElementList {
        val node = nodeAt(index)
        if (node is Token)
            // Only a token position yields a phrase, so a group at that position throws.
            return node.copyChildren()
        throw IllegalArgumentException("No phrase found at position $index in pattern: $this")
    }

    public fun sentenceAt(index: Int) : SentenceValue {
        val node = nodeAt(index)
        if (node is Token){
            // The token's first child must already be a SentenceValue. Any other child, or a
            // group, ends in the exception below.
            val child = node.firstChild()
            if (child is SentenceValue)
                return child
        }
        throw IllegalArgumentException("No sentence found at position $index in pattern: $this")
    }

    public fun stringAt(index: Int) : String {
        val node = nodeAt(index)
        if (node is Token)
            // Unlike textAt, the token's rendered text is passed through TextEscaper, and groups
            // are rejected.
            return TextEscaper.escape(node.render())
        throw IllegalArgumentException("No string found at position $index in pattern: $this")
    }

    public fun sentenceWith(index: Int, value: String) : SentenceValue {
        val node = nodeAt(index)
        if (node is Token)
            // Builds a new SentenceValue from the token's rendered text and the given value, and
            // leaves the token unchanged.
            return SentenceValue(node.render(), value)
        throw IllegalArgumentException("No string found at position $index in pattern: $this")
    }

    /**
     * As a child, a sequence contributes no placeholder text and ignores assigned values.
     */
    override fun placeholder(): String = ""

    override fun nextElement(): PatternElement? {
        val index = owner.indexOf(this)
        // Returns the owner's element right after this sequence, or null when this sequence is the
        // owner's last child.
        return if (index < owner.size - 1) owner[index + 1] as PatternElement else null
    }

    override fun setValue(value: Element) = Unit

    override val isOptional: Boolean
        get() = false

    override fun render(): String {
        val builder = StringBuilder()
        for (node in this) {
            // While disabled, every child is skipped, so the result is "".
            if (!enabled) continue
            // Optional children contribute their rendered text, and required ones contribute only
            // their placeholder.
            if (node.isOptional) {
                builder.append(node.render())
            } else {
                builder.append(node.placeholder())
            }
        }
        return builder.toString()
    }
}
