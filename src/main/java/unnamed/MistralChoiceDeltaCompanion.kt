/*
 * Companion-style holder that returns the serializer for a choice's delta, and its marker
 * constructor lets the owning class create the instance.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

public class MistralChoiceDeltaCompanion private constructor() {
    public fun serializer(): KSerializer<MistralEvent.Choice.Delta> = MistralChoiceDeltaSerializer

    // Lets the owning class create the instance.
    public constructor(marker: DefaultConstructorMarker?) : this()
}
