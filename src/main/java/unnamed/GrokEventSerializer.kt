/*
 * Converts the top-level event, a nullable list of choices plus nullable usage data, to and from
 * the kotlinx.serialization format. Decoding takes the list serializer for choices from entry 0 of
 * GrokEvent.$childSerializers and reads usage with GrokUsageSerializer. Encoding goes through
 * GrokEvent.writeSelf between beginStructure and endStructure. Both decode paths and
 * childSerializers share the descriptor order, with choices at 0 and usage at 1.
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokEvent
import com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokChoice
import com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokUsage
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object GrokEventSerializer : GeneratedSerializer<GrokEvent> {
    /**
     * Both keys are optional, so an event that has only usage decodes with choices left null.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.grok.http.GrokEvent", this, 2).apply {
        addElement("choices", true)
        addElement("usage", true)
    }
    override fun serialize(encoder: Encoder, value: GrokEvent) {
        val composite = encoder.beginStructure(descriptor)
        GrokEvent.writeSelf(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): GrokEvent {
        val composite = decoder.beginStructure(descriptor)
        // The array is fetched once per call, and its entry 0 serves both decode paths. The cast
        // gives that entry's value the concrete list type the decode call needs.
        val lazySerializers = GrokEvent.`$childSerializers`()
        var readAll = false
        var choices: List<GrokChoice>? = null
        var usage: GrokUsage? = null
        var index: Int
        if (composite.decodeSequentially()) {
            choices = composite.decodeNullableSerializableElement(descriptor, 0, (lazySerializers[0].value) as DeserializationStrategy<List<GrokChoice>>, choices)
            usage = composite.decodeNullableSerializableElement(descriptor, 1, GrokUsageSerializer, usage)
        } else {
            while (true) {
                if (readAll) break
                index = composite.decodeElementIndex(descriptor)
                // For {"choices":[...]} followed by DECODE_DONE, usage stays null and the result
                // is GrokEvent(choices, null). An unexpected index throws UnknownFieldException.
                when (index) {
                    CompositeDecoder.DECODE_DONE -> { readAll = true }
                    0 -> { choices = composite.decodeNullableSerializableElement(descriptor, 0, (lazySerializers[0].value) as DeserializationStrategy<List<GrokChoice>>, choices) }
                    1 -> { usage = composite.decodeNullableSerializableElement(descriptor, 1, GrokUsageSerializer, usage) }
                    else -> { throw UnknownFieldException(index) }
                }
            }
        }
        composite.endStructure(descriptor)
        return GrokEvent(choices, usage)
    }
    override fun childSerializers(): Array<KSerializer<out Any?>> {
        val lazySerializers = GrokEvent.`$childSerializers`()
        // Entry 0 is wrapped as nullable to match the nullable choices field, and usage likewise.
        return arrayOf((lazySerializers[0].value).nullable, GrokUsageSerializer.nullable)
    }

}
