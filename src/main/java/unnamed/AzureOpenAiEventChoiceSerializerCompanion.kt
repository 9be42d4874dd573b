/*
 * Exposes the single AzureOpenAiEventChoiceSerializer object through serializer(), returning the
 * same instance on each call; the marker-taking constructor forwards to the private one.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

public class AzureOpenAiEventChoiceSerializerCompanion private constructor() {
    public fun serializer(): KSerializer<AzureOpenAiEvent.Choice> {
        return AzureOpenAiEventChoiceSerializer
    }

    public constructor(marker: DefaultConstructorMarker?) : this()
}
