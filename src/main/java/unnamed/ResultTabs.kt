/*
 * Shows a query result in two tabs, a tree view and an indented JSON text view. showPlan fills the
 * tree from the result and store, then builds one JSON object keyed by property name from each
 * non-null property's stored value. String values that parse as JSON objects or arrays are nested
 * as JSON, and other values are added by type. Serialization failures replace the JSON text with a
 * localized message and the stack trace.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import javafx.scene.control.Tab
import javafx.scene.control.TabPane

class ResultTabs : TabPane() {

    companion object {

        /**
         * One lazily built mapper with indented output is shared by every instance.
         */
        private val mapper: ObjectMapper by lazy { ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT) }

    }

    private val treeView = TreeViewPane(null)
    private val jsonView = CodeEditor(SyntaxLanguage.Json, true)
    private val messages: MessageBundle = MessageBundle(ResultTabs::class, this)



    init {
        Animations.install(treeView, messages)


        tabs.add(Tab("Tree", treeView).also {
            it.graphic = Icons.tree().createNode()
        })
        tabs.add(Tab("JSON", jsonView).also {
            it.graphic = Icons.json().createNode()
        })
    }

    fun clear() {
        treeView.setRoot(null)
        jsonView.showText(null)
    }

    fun showPlan(result: QueryResult, store: PropertyStore) {
        treeView.populate(result, store)
        val node = mapper.createObjectNode()
        result.properties.forEach { property ->
            if (property != null) {
                val parsed = store[property]
                when (parsed) {
                    is String -> {

                        // The trimmed text is only parsed. A scalar such as " 42 " is stored as
                        // the original untrimmed string, not as a number, and text that fails to
                        // parse is stored unchanged.
                        val trimmed = parsed.trim()
                        try {
                            val parsedNode: JsonNode = mapper.readTree(trimmed)
                            if (parsedNode.isObject || parsedNode.isArray) {
                                node.set<JsonNode>(property.name, parsedNode)
                            } else {
                                node.put(property.name, parsed)
                            }
                        } catch (e: Exception) {

                            node.put(property.name, parsed)
                        }
                    }

                    is Number -> node.putPOJO(property.name, parsed)
                    is Boolean -> node.put(property.name, parsed)
                    is java.sql.Array -> {
                        try {

                            // Reading the SQL array can throw, and in that case its toString text
                            // is stored instead.
                            val arr = parsed.array
                            node.putPOJO(property.name, arr)
                        } catch (e: Exception) {

                            node.put(property.name, parsed.toString())
                        }
                    }

                    else -> {

                        // Any other value is handed to the mapper as a POJO, and if that throws,
                        // its toString text, or null, is stored.
                        try {
                            node.putPOJO(property.name, parsed)
                        } catch (e: Exception) {
                            node.put(property.name, parsed?.toString())
                        }
                    }
                }
            }
        }

        // POJO values are serialized only here, so a value the mapper cannot write fails at this
        // point, not when it was added.
        try {
            val jsonText = mapper.writeValueAsString(node)
            jsonView.showText(jsonText)
        } catch (e: Throwable) {
            jsonView.showText(
                """
                    ${messages.getString("jsonLoadError.text")}
                    $e
                    ${e.stackTraceToString()}
                    """.trimIndent()
            )

        }
    }

    fun setJsonText(text: Any?) {
        jsonView.showText(text?.toString() ?: "")
    }
}
