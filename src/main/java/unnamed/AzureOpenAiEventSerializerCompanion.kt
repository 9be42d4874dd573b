/*
 * Exposes the single AzureOpenAiEventSerializer object through serializer(), returning the same
 * instance on each call; the marker-taking constructor forwards to the private one.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

public class AzureOpenAiEventSerializerCompanion private constructor() {
    public fun serializer(): KSerializer<AzureOpenAiEvent> {
        return AzureOpenAiEventSerializer
    }

    public constructor(marker: DefaultConstructorMarker?) : this()
}
