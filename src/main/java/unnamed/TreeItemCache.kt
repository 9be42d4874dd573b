/*
 * Keeps a JavaFX tree in step with a TreeUnit model and filters what it shows. refresh first syncs
 * the cached childItems list with the model's children, in order. updateChildren then rebuilds the
 * visible children from that cache, showing only entries that match the FilterCriteria. Matching
 * recurses through the model, so an ancestor stays visible when any descendant matches. refresh
 * must run before updateChildren can show newly added units.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import java.util.Locale
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeTableView

/**
 * A TreeItem that exposes its children and decides if to include them in the children array.
 */
open class TreeItemCache(unit: TreeUnit) : TreeItem<TreeUnit>(unit) {
    /**
     * Holds one item per model child, in model order, whether filtered out or not; the visible
     * children list is a filtered subset of it.
     */
    private val childItems = mutableListOf<TreeItemCache>()
    fun refresh(filter: FilterCriteria, deep: Boolean) {
        // Units marked for deletion are dropped first, so the positional walk below no longer sees
        // them.
        childItems.removeIf { item: TreeItemCache -> item.value is AbstractUnit && item.value.isMarkedForDeletion }
        val children = value.children
        var i = 0
        for (u in children) {
            if (i < childItems.size) {
                // When the unit differs by identity, a new item is inserted and the old one shifts
                // right. Example: cache [A,B,C] and model [A,C] give [A,C',B,C], then trimming
                // gives [A,C'].
                if (childItems[i].value !== u) {
                    childItems.add(i, createItem(u))
                }
            } else {
                childItems.add(createItem(u))
            }
            i++
        }
        // Trims leftover items that were pushed past the model's length by the inserts above.
        while (childItems.size > children.size) {
            childItems.removeLast()
        }
        updateChildren(filter)
        if (deep) {
            for (item in childItems) {
                item.refresh(filter, deep)
            }
        }
    }

    open fun createItem(unit: TreeUnit): TreeItemCache {
        return TreeItemCache(unit)
    }

    fun updateChildren(filter: FilterCriteria) {
        // Removes any visible item that is no longer cached, for example a deleted unit.
        children.retainAll(childItems)
        var index = 0
        for (item in childItems) {
            val value = item.value
            if (matches(filter, value)) {
                if (!children.contains(item)) {
                    // index counts only the matching items kept so far, so visible items keep the
                    // same order as childItems.
                    children.add(index, item)
                }
                index++
                item.updateChildren(filter)
            } else {
                children.remove(item)
            }
        }
    }

    private fun matches(filter: FilterCriteria, unit: TreeUnit): Boolean {
        // A blank filter shows every item.
        if (filter.text.isNullOrBlank()) {
            return true
        }

        if (unit is AbstractUnit) {
            if (matchesUnit(filter, unit)) {
                return true
            }
        }
        // Searches the model's descendants, not the cached items, so a hit deep in the tree keeps
        // all of its ancestors visible.
        for (treeUnit in unit.children) {
            if (matches(filter, treeUnit)) {
                return true
            }
        }
        return false
    }

    private fun matchesUnit(filter: FilterCriteria, unit: AbstractUnit): Boolean {
        val text = filter.text
        if (text.isNullOrBlank()) {
            return true
        }
        // The pattern is compiled again on every call, case-insensitively, and uses find, so it
        // can match anywhere in the text; isExact is ignored in this branch.
        if (filter.isRegex) {
            // An invalid pattern matches nothing
            try {
                val pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE)
                if (filter.searchTags) {
                    for (tag in unit.commentTags.keys) {
                        val tagValue = unit.commentTags[tag]
                        if (pattern.matcher(tag).find() || (tagValue != null && pattern.matcher(tagValue).find())) {
                            return true
                        }
                    }
                }
                val comment = unit.comment
                return pattern.matcher(unit.name).find() ||
                        filter.searchComments && comment != null && pattern.matcher(comment).find()
            } catch (e: PatternSyntaxException) {
                return false
            }
        }
        if (filter.searchTags) {
            for (tag in unit.commentTags.keys) {
                val tagValue = unit.commentTags[tag]
                // A tag matches when its key or its value contains the text, ignoring case.
                if (tag.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT)) ||
                    (tagValue != null && tagValue.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT)))) {
                    return true
                }
            }
        }
        val comment = unit.comment
        // With text "ord", the name "Orders" matches only when isExact is off; "ORD" matches in
        // both modes.
        if (filter.isExact && unit.name.equals(text, ignoreCase = true)) {
            return true
        }
        if (!filter.isExact && unit.name.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))) {
            return true
        }
        if (filter.searchComments && comment != null && comment.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))) {
            return true
        }
        return false
    }

    /**
     * Leaf status comes from the model's children, so an item whose children are all filtered out
     * still shows as expandable.
     */
    override fun isLeaf(): Boolean {
        return value.children.isEmpty()
    }

    /**
     * Only visible items are walked, so a unit hidden by the filter is not selected. Matching uses
     * identity, not equality.
     */
    fun selectUnit(view: TreeTableView<TreeUnit>, entity: AbstractUnit?) {
        if (value === entity) {
            view.getSelectionModel().select(this)
        }
        for (item in children) {
            (item as TreeItemCache).selectUnit(view, entity)
        }
    }
}
