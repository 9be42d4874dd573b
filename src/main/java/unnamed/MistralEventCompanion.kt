/*
 * Companion-style holder that gives out the serializer for a whole Mistral stream event, and its
 * marker constructor lets the owning class create it.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

public class MistralEventCompanion private constructor() {
    public fun serializer(): KSerializer<MistralEvent> = MistralEventSerializer

    // Lets the owning class create the instance.
    public constructor(marker: DefaultConstructorMarker?) : this()
}
