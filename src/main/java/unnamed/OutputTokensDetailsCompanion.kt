/*
 * Exposes serializer(), which returns OutputTokensDetailsSerializer; the public constructor
 * ignores its marker argument and calls the private one.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.OutputTokensDetails
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

class OutputTokensDetailsCompanion private constructor() {

    constructor(marker: DefaultConstructorMarker?) : this()

    fun serializer(): KSerializer<OutputTokensDetails> = OutputTokensDetailsSerializer
}
