/*
 * Shows one result row as a tree. populate builds a fresh "Result" root with one child for each
 * property and replaces the tree's root. A value that is a string parsing as a JSON object or
 * array is opened recursively through the JsonNode overload, and anything else becomes one "name:
 * value" leaf.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeView

/**
 * One row of a result as a tree: a node for each column, "name: value"; a value holding a JSON object
 * or array opens into its members.
 */
class TreeViewPane(root: TreeItem<String>?) : TreeView<String>(root) {

    fun populate(result: QueryResult, store: PropertyStore) {
        val top = TreeItem("Result")
        for (property in result.properties) {
            top.children.add(itemOf(property.name, store[property]))
        }
        top.isExpanded = true
        root = top
    }

    private fun itemOf(name: String, value: Any?): TreeItem<String> {
        // A parse failure gives null through runCatching, so non-JSON text stays a leaf, and so
        // does a JSON scalar such as "42", shown as the original text.
        val node = (value as? String)?.trim()?.let { text -> runCatching { mapper.readTree(text) }.getOrNull() }
        return if (node != null && (node.isObject || node.isArray)) itemOf(name, node) else TreeItem("$name: $value")
    }

    private fun itemOf(name: String, node: JsonNode): TreeItem<String> = when {
        node.isObject -> TreeItem(name).also { item -> node.properties().forEach { (key, child) -> item.children.add(itemOf(key, child)) } }
        // An array's label carries its size, for example "tags [2]" with children "[0]" and "[1]".
        node.isArray -> TreeItem("$name [${node.size()}]").also { item -> node.forEachIndexed { i, child -> item.children.add(itemOf("[$i]", child)) } }
        else -> TreeItem("$name: ${node.asText()}")
    }

    companion object {
        private val mapper = ObjectMapper()
    }
}
