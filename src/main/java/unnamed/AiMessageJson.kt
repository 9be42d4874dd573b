/*
 * Converts AiMessage values to and from compact JSON text through one shared Json instance built
 * by configureJson.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiMessage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

object AiMessageJson {
    private fun configureJson(builder: JsonBuilder) {
        builder.prettyPrint = false
        // Unknown keys are skipped while decoding, so JSON carrying extra fields still parses.
        builder.ignoreUnknownKeys = true
    }

    private val json = Json {
        configureJson(this)
    }


    fun toJson(message: AiMessage): String {
        return json.encodeToString(AiMessage.serializer(), message)
    }

    fun fromJson(message: String): AiMessage {
        return json.decodeFromString(AiMessage.serializer(), message)
    }
}
