/*
 * Exposes serializer(), which returns OpenAiUsageSerializer; the public constructor ignores its
 * marker argument and delegates to the private one.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.OpenAiUsage
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

class OpenAiUsageCompanion private constructor() {

    constructor(marker: DefaultConstructorMarker?) : this()

    fun serializer(): KSerializer<OpenAiUsage> = OpenAiUsageSerializer
}
