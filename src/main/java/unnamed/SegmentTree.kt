/*
 * Parses a pattern string into a tree of alternatives, where a SegmentTree is a list of
 * PatternSequence branches and each branch holds tokens and nested groups. The parsing constructor
 * walks lexer tokens, starting new branches on bars and switching the current tree on brackets,
 * and every other piece of text goes into the current branch. A group is itself a PatternElement,
 * so matching code can treat it like a token: reset and mark reach into every branch, and next
 * steps to the group's sibling in the enclosing sequence.
 */
package unnamed

import java.io.IOException
import java.io.Reader
import java.io.StringReader

/**
 * parent is the sequence containing this group; the root built from a string has null here, which
 * also leaves out its brackets in toString.
 */
class SegmentTree(private var parent: PatternSequence?) : ArrayList<Any?>(), PatternElement {

    constructor(s: String) : this(null) {
        val reader: Reader = StringReader(s)
        try {
            val lexer = Lexer(reader)
            var current: SegmentTree = this
            while (true) {
                val token = lexer.nextToken() ?: break
                // Token offsets index into the source string, so the text keeps its exact
                // characters.
                val text = s.substring(token.start, token.start + token.length)
                // Only the operators |, [ and ] change the structure; any other operator token
                // falls through and is added as text.
                if (token.type === TokenType.OPERATOR) {
                    when (text) {
                        "|" -> {
                            // Adds a new alternative; a leading bar just creates the first branch,
                            // so "|a" yields one branch holding a.
                            current.addBranch()
                            continue
                        }
                        "[" -> {
                            // The new group belongs to the last branch and receives later tokens
                            // until the matching ]; e.g. tokens x [ y | z ] give one root branch
                            // holding x and a group with branches y and z.
                            current = current.currentBranch().addGroup()
                            continue
                        }
                        "]" -> {
                            // Climbs back to the tree that owns the group's sequence, which
                            // requires an earlier [ because the root's parent is null.
                            current = current.parent!!.getOwner()
                            continue
                        }
                    }
                }
                current.currentBranch().addText(text)
            }
        } catch (e: IOException) {
            // After a read error the tree keeps whatever was parsed up to that point.
            e.printStackTrace()
        }
    }

    fun addBranch() {
        add(PatternSequence(this))
    }

    fun currentBranch(): PatternSequence {
        // Creates the first branch on demand, so text that comes before any bar has a branch to go
        // into.
        if (isEmpty()) {
            addBranch()
        }
        return get(size - 1) as PatternSequence
    }

    override fun toString(): String {
        val b = StringBuilder()
        for (branch in this) {
            branch as PatternSequence
            if (b.length != 0) {
                b.append("| ")
            }
            b.append(branch)
        }
        // Branches are joined with "| ", and nested groups are wrapped in brackets while the root
        // is not.
        return (if (parent != null) "[" else "") +
                b +
                if (parent != null) "]" else ""
    }

    override fun text(): String {
        return "[]"
    }

    override fun next(): PatternElement? {
        val a = parent!!
        val index = a!!.indexOf(this)
        // Returns the element after this group in its enclosing sequence, or null when the group
        // is last.
        return if (index < a!!.size - 1) a!![index + 1] as PatternElement else null
    }

    /**
     * A group records no matched elements itself; its tokens do through their own addElement.
     */
    override fun addElement(element: Element) {}

    override fun reset() {
        for (branch in this) {
            branch as PatternSequence
            branch.reset()
        }
    }

    override fun mark() {
        for (branch in this) {
            branch as PatternSequence
            for (element in branch) {
                element as PatternElement
                element.mark()
            }
        }
    }

    /**
     * A group always counts as a wildcard.
     */
    override val isWildcard get() = true

    override fun flatten(): String {
        val b = StringBuilder()
        for (branch in this) {
            branch as PatternSequence
            // The flattened branches are concatenated with no separator between alternatives.
            b.append(branch.flatten())
        }
        return b.toString()
    }

    fun baseSize(): Int {
        return super.size
    }
    override val size: Int
        get() = baseSize()

    fun containsBranch(branch: PatternSequence): Boolean {
        return super.contains(branch)
    }
    /**
     * Membership, index lookups and removal accept only PatternSequence, and any other argument
     * gives false or -1 without searching.
     */
    override operator fun contains(element: Any?): Boolean {
        if (element !is PatternSequence) {
            return false
        }
        return containsBranch(element)
    }

    fun branchIndex(branch: PatternSequence): Int {
        return super.indexOf(branch)
    }
    override fun indexOf(element: Any?): Int {
        if (element !is PatternSequence) {
            return -1
        }
        return branchIndex(element)
    }

    fun lastBranchIndex(branch: PatternSequence): Int {
        return super.lastIndexOf(branch)
    }
    override fun lastIndexOf(element: Any?): Int {
        if (element !is PatternSequence) {
            return -1
        }
        return lastBranchIndex(element)
    }

    fun removeBranch(branch: PatternSequence): Boolean {
        return super.remove(branch)
    }
    override fun remove(element: Any?): Boolean {
        if (element !is PatternSequence) {
            return false
        }
        return removeBranch(element)
    }

}
