package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest.OpenAiMessage.OpenAiContent
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

/**
 * Hands out OpenAiContentSerializer; only the marker constructor can create an instance.
 */
class OpenAiContentCompanion private constructor() {
    fun serializer(): KSerializer<OpenAiContent> =
        OpenAiContentSerializer

    // entry point used by the owning class to create its companion
    constructor(marker: DefaultConstructorMarker?) : this()
}
