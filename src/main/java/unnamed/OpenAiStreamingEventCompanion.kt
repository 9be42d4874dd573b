/*
 * Companion-style holder that returns the serializer for an OpenAI streaming event, and its marker
 * constructor lets the owning class create the instance.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

public class OpenAiStreamingEventCompanion private constructor() {
    public fun serializer(): KSerializer<OpenAiStreamingEvent> = OpenAiStreamingEventSerializer

    // Lets the owning class create the instance.
    public constructor(marker: DefaultConstructorMarker?) : this()
}
