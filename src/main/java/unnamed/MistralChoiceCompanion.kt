/*
 * Companion-style holder that hands out the serializer for a streamed Mistral choice, and its
 * marker constructor lets the owning class create it.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

public class MistralChoiceCompanion private constructor() {
    public fun serializer(): KSerializer<MistralEvent.Choice> = MistralChoiceSerializer

    // Lets the owning class create the instance.
    public constructor(marker: DefaultConstructorMarker?) : this()
}
