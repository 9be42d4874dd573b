package unnamed

import com.fasterxml.jackson.databind.JsonNode

/** The structure of JSON values, as JsonSchemaInferrer learns it from samples of a column. */
sealed interface JsonValue

/** A value that holds others: an object or an array. */
sealed interface JsonContainer : JsonValue

sealed interface ArraySchema : JsonContainer

/** An array whose items have one structure. */
data class ArrayOf(val itemType: JsonValue) : ArraySchema {
    fun itemSchema(): JsonValue = itemType
}

typealias ArrayOfSchema = ArrayOf

/** An array seen only empty. */
data object EmptySchema : ArraySchema

/** An object with the structure of each of its keys. */
data class JsonObject(val properties: Map<String, JsonValue>) : JsonContainer {
    fun fields(): Map<String, JsonValue> = properties
}

/** Values of mixed kinds. */
data object AnySchema : JsonValue

/** A value without inner structure: a scalar, which gets no sub-columns. */
sealed interface JsonNull : JsonValue

/** A null: text of unknown structure, which a later sample may tell. */
data object JsonText : JsonNull

data object JsonString : JsonNull

data object JsonNumber : JsonNull

data object BooleanSchema : JsonNull

/** A sample value with its structure. */
data class SampleWrapper(val node: JsonNode, val type: JsonValue)
