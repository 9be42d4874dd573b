package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

/**
 * Hands out OpenAiMessageSerializer; only the marker constructor can create an instance.
 */
class OpenAiMessageCompanion private constructor() {
    fun serializer(): KSerializer<OpenAiRequest.OpenAiMessage> =
        OpenAiMessageSerializer

    // entry point used by the owning class to create its companion
    constructor(marker: DefaultConstructorMarker?) : this()
}
