/*
 * Builds text fragments of a script that reaches the AWS SDK DynamoDB model classes through
 * `Java.type`, for a JavaScript engine with Java interop. The setup script binds those classes to
 * script variables such as `AttributeDefinition` and `KeyType`. The other fragments refer to those
 * names, so the setup text must come before them in the evaluated script. Each fragment begins
 * with a dot, so it can be chained onto a builder expression. The throughput, encryption and
 * stream fragments read `NAME=value` settings out of a free-text config string.
 */
package unnamed

import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Index

private val setupScript = """
var DynamoDbClient = Java.type("software.amazon.awssdk.services.dynamodb.DynamoDbClient");
var CreateTableRequest = Java.type("software.amazon.awssdk.services.dynamodb.model.CreateTableRequest");
var AttributeDefinition = Java.type("software.amazon.awssdk.services.dynamodb.model.AttributeDefinition");
var KeySchemaElement = Java.type("software.amazon.awssdk.services.dynamodb.model.KeySchemaElement");
var ScalarAttributeType = Java.type("software.amazon.awssdk.services.dynamodb.model.ScalarAttributeType");
var KeyType = Java.type("software.amazon.awssdk.services.dynamodb.model.KeyType");
var ProvisionedThroughput = Java.type("software.amazon.awssdk.services.dynamodb.model.ProvisionedThroughput");
var Projection = Java.type("software.amazon.awssdk.services.dynamodb.model.Projection");
var ProjectionType = Java.type("software.amazon.awssdk.services.dynamodb.model.ProjectionType");
var SSESpecification = Java.type("software.amazon.awssdk.services.dynamodb.model.SSESpecification");
var StreamSpecification = Java.type("software.amazon.awssdk.services.dynamodb.model.StreamSpecification");
var StreamViewType = Java.type("software.amazon.awssdk.services.dynamodb.model.StreamViewType");
""".trimIndent()

/**
 * Returns the same constant text on every call.
 */
fun getSetupScript(): String = setupScript

/**
 * Emits one `AttributeDefinition` builder per column, in list order, separated by commas.
 */
fun attributeDefinitions(columns: List<Column>): String =
    buildString {
        append(".attributeDefinitions(")
        append(
            columns.map { col ->
                val name = col.name
                // The scalar type is the upper-cased first letter of the data type's name, so a
                // type named "number" gives `ScalarAttributeType.N`; an empty type name makes
                // `first()` throw.
                val type = col.dataType.name.first().toString().uppercase()
                """AttributeDefinition.builder().attributeName("$name").attributeType(ScalarAttributeType.$type).build()"""
            }.joinToString(",\n")
        )
        append(")")
    }

// The first column becomes the HASH key, all following ones RANGE keys
fun keySchema(columns: List<Column>): String =
    buildString {
        // An empty column list yields `.keySchema()` with no elements.
        append(".keySchema(")
        append(
            columns.mapIndexed { i, col ->
                val mode = if (i == 0) "HASH" else "RANGE"
                """KeySchemaElement.builder().attributeName("${col.name}").keyType(KeyType.$mode).build()"""
            }.joinToString(",\n")
        )
        append(")")
    }

private fun provisionedThroughput(config: String?): String {
    // Only the first case-insensitive match counts, so "read_capacity_units = 10" gives 10. A null
    // config or a missing key falls back to 5. A digit run too large for Int throws from
    // `toInt()`.
    val rcu = Regex("""READ_CAPACITY_UNITS\s*=\s*(\d+)""", RegexOption.IGNORE_CASE)
        .find(config ?: "")?.groupValues?.get(1)?.toInt() ?: 5
    val wcu = Regex("""WRITE_CAPACITY_UNITS\s*=\s*(\d+)""", RegexOption.IGNORE_CASE)
        .find(config ?: "")?.groupValues?.get(1)?.toInt() ?: 5

    return """.provisionedThroughput(
        ProvisionedThroughput.builder()
            .readCapacityUnits($rcu)
            .writeCapacityUnits($wcu)
            .build()
        )"""
}

private fun sseSpecification(config: String?): String {
    val encryption = Regex("""ENCRYPTION\s*=\s*(\S+)""", RegexOption.IGNORE_CASE)
        .find(config ?: "")?.groupValues?.get(1)

    // The captured value runs up to the next whitespace, and only a token equal to "true",
    // ignoring case, adds the fragment. Otherwise an empty string is returned, so callers can
    // append the result unconditionally.
    return if (encryption?.equals("true", true) == true) {
        """
        // Enable encryption
            .sseSpecification(
                SSESpecification.builder()
                    .enabled(true)
                    .build()
            )
            """.trimIndent()
    } else ""
}

private fun streamSpecification(config: String?): String {
    val streamType = Regex("""STREAM_TYPE\s*=\s*(\S+)""", RegexOption.IGNORE_CASE)
        .find(config ?: "")?.groupValues?.get(1)

    // The value is pasted verbatim as an enum constant name, so `STREAM_TYPE=NEW_IMAGE` yields
    // `StreamViewType.NEW_IMAGE`; its case is not changed.
    return if (!streamType.isNullOrBlank()) {
        """
        // Enable DynamoDB Streams
            .streamSpecification(
                StreamSpecification.builder()
                    .streamEnabled(true)
                    .streamViewType(StreamViewType.$streamType)
                    .build()
            )
        """.trimIndent()
    } else ""
}

private fun secondaryIndex(index: Index): String {
    // Only `IndexType.INDEX1` maps to a local index; every other type becomes global. The
    // capitalized form builds the class names `LocalSecondaryIndex` or `GlobalSecondaryIndex`.
    val indexType = if(index.type == IndexType.INDEX1 ) "local" else "global"
    val indexTypeCap = indexType.replaceFirstChar { it.uppercase()  }
    return buildString {
        // The script object's `toBuilder` function is called immediately, and `Java.to` turns the
        // one-element script array into a typed Java array of the index class for the request
        // builder.
        append(""".${indexType}SecondaryIndexes(
        Java.to([
            {
                toBuilder: function() {
                    return Java.type("software.amazon.awssdk.services.dynamodb.model.${indexTypeCap}SecondaryIndex")
                        .builder()
                        .indexName("${index.name}")
                        """)
        // Reuses the table key rule for the index, so the first index column is HASH and the rest
        // are RANGE; every index projects ALL attributes.
        append(keySchema(index.columns))
        append("""
                        .projection(Projection.builder().projectionType(ProjectionType.ALL).build());
                }
            }.toBuilder().build()
        ], "software.amazon.awssdk.services.dynamodb.model.${indexTypeCap}SecondaryIndex[]")
    )""")
    }
}

/**
 * Public wrappers expose the private generators without changing their output.
 */
fun Index.secondaryIndexScript(): String = secondaryIndex(this)
fun streamSpecificationScript(config: String?): String = streamSpecification(config)
fun sseSpecificationScript(config: String?): String = sseSpecification(config)
fun provisionedThroughputScript(config: String?): String = provisionedThroughput(config)
