package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

/**
 * Hands out OpenAiRequestSerializer; only the marker constructor can create it.
 */
class OpenAiRequestCompanion private constructor() {
    fun serializer(): KSerializer<OpenAiRequest> = OpenAiRequestSerializer

    // entry point used by the owning class to create its companion
    constructor(marker: DefaultConstructorMarker?) : this()
}
