/*
 * Infers a schema tree from JSON text samples. addSample parses each sample with Jackson and maps
 * it to a JsonValue through inferType, which recurses into arrays and objects. It then folds the
 * result into root with mergeTypes; the first sample becomes root as is. Arrays are reduced to one
 * item type by merging one sample per distinct inferred type. A pair of types that matches no
 * merge rule raises UnsupportedOperationException.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.BooleanNode
import com.fasterxml.jackson.databind.node.NullNode
import com.fasterxml.jackson.databind.node.NumericNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode

class JsonSchemaInferrer {
    companion object {
        private val objectMapper = ObjectMapper()
    }

    /**
     * Null until the first addSample succeeds.
     */
    var root: JsonValue? = null
        private set

    fun addSample(json: String) {
        // Malformed input throws from readTree before root is touched.
        val node = objectMapper.readTree(json)
        val newType = inferType(node)
        root = root?.let { mergeTypes(it, node, newType) } ?: newType
    }

    /**
     * JSON null maps to JsonText, which mergeTypes treats as a placeholder. {"a":null} followed by
     * {"a":5} leaves a as JsonNumber.
     */
    private fun inferType(node: JsonNode): JsonValue =
        when (node) {
            is TextNode -> JsonString
            is NumericNode -> JsonNumber
            is BooleanNode -> BooleanSchema
            is NullNode -> JsonText
            is ArrayNode -> inferArrayType(node)
            is ObjectNode -> inferObjectType(node)
            else -> throw IllegalArgumentException("Unsupported JSON node type: ${node.javaClass}")
        }

    private fun inferArrayType(items: ArrayNode): JsonValue {
        if (items.isEmpty) return EmptySchema

        // create list of samples for all items and deduplicate by type, take max 20 items
        val maxItems = 20
        // Distinct types are kept in first-seen order, and the scan stops once 20 are found. [1,
        // 2, "x"] yields two samples: JsonNumber and JsonString.
        val samples =
            items.elements().asSequence()
                .map(::createSample)
                .distinctBy(::sampleType)
                .take(maxItems)
                .toList()

        if (samples.isEmpty()) return EmptySchema
        if (samples.size == 1) return ArrayOf(samples[0].type)

        // Nested arrays and arrays of objects are merged into one item type. Any other mix, such
        // as numbers with strings or a null among numbers, collapses to ArrayOf(AnySchema).
        // [{"a":1},{"b":"x"}] gives ArrayOf an object with both a and b.
        if (samples.all { it.type is ArrayOf }) {
            return ArrayOf(mergeArrayItems(samples))
        }

        if (samples.any { it.type !is JsonObject }) {
            return ArrayOf(AnySchema)
        }

        return ArrayOf(mergeArrayItems(samples))
    }

    private fun inferObjectType(node: ObjectNode): JsonObject {
        val propertyTypes = mutableMapOf<String, JsonValue>()
        for (field in node.properties()) {
            val fieldName = field.key
            val fieldNode = field.value
            propertyTypes[fieldName] = inferType(fieldNode)
        }
        return JsonObject(propertyTypes)
    }

    private fun mergeArrayItems(nodes: List<SampleWrapper>): JsonValue {
        if (nodes.isEmpty()) throw RuntimeException("Cannot merge empty array items")

        var result: JsonValue? = null
        for (node in nodes) {
            val newNode = node.node
            val newType = node.type
            // Each sample's own node travels with its type, so object merges can look up child
            // nodes.
            result = result?.let { mergeTypes(it, newNode, newType) } ?: newType
        }
        return result!!
    }

    private fun mergeTypes(
        existingType: JsonValue,
        newNode: JsonNode,
        newType: JsonValue,
    ): JsonValue =
        when {
            // Cases are tried in order, so equality and the JsonText placeholder win before the
            // AnySchema and shape-conflict rules.
            existingType == newType -> existingType
            existingType is JsonText -> newType
            newType is JsonText -> existingType
            existingType is AnySchema || newType is AnySchema -> AnySchema
            existingType is JsonNull || newType is JsonNull -> AnySchema
            existingType is ArraySchema && newType is JsonObject -> AnySchema
            existingType is JsonObject && newType is ArraySchema -> AnySchema
            existingType is ArrayOf && newType is EmptySchema -> existingType
            existingType is EmptySchema && newType is ArrayOf -> newType
            // Differing item types are not merged recursively. [[1]] followed by [["x"]] gives
            // ArrayOf(AnySchema).
            existingType is ArrayOf && newType is ArrayOf -> {
                ArrayOf(
                    if (existingType.itemType == newType.itemType) {
                        existingType.itemType
                    } else {
                        AnySchema
                    },
                )
            }
            // Keys are unioned. A key present on only one side keeps its type, and a shared key is
            // merged recursively with the new sample's child node.
            existingType is JsonObject && newType is JsonObject -> {
                val mergedProperties = mutableMapOf<String, JsonValue>()
                mergedProperties.putAll(existingType.properties)
                for (field in newType.properties) {
                    val key = field.key
                    val value = field.value
                    if (!mergedProperties.containsKey(key)) {
                        mergedProperties[key] = value
                    } else {
                        val existingValue = mergedProperties[key]!!
                        val newValue = newNode.get(key)
                        mergedProperties[key] = mergeTypes(existingValue, newValue, value)
                    }
                }
                JsonObject(mergedProperties)
            }
            else ->
                throw UnsupportedOperationException(
                    "unexpected case: existingType=$existingType, newType=$newType, newNode=$newNode",
                )
        }

    private fun createSample(node: JsonNode) = SampleWrapper(node, inferType(node))

    private fun sampleType(sample: SampleWrapper) = sample.type
}
