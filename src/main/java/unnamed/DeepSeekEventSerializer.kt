/*
 * Converts DeepSeekEvent, the top-level object holding id, created, model, choices and an optional
 * usage, to and from kotlinx.serialization structures. Writing is delegated to the type's
 * write$Self between beginStructure and endStructure. Reading collects each element into a local,
 * tracks which ones arrived in a bitmask, and builds the event from both. The choices list
 * serializer is not built here but taken from DeepSeekEvent.getChildSerializers(), while usage is
 * decoded as nullable through DeepSeekUsageSerializer.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent
import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object DeepSeekEventSerializer : GeneratedSerializer<DeepSeekEvent> {
    /**
     * Only usage is marked optional, so a decoded mask may lack bit 4, while the other four bits
     * stand for required elements.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent", this, 5).apply {
            addElement("id", isOptional = false)
            addElement("created", isOptional = false)
            addElement("model", isOptional = false)
            addElement("choices", isOptional = false)
            addElement("usage", isOptional = true)
        }

    public fun writeEvent(encoder: Encoder, value: DeepSeekEvent) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        DeepSeekEvent.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    public fun readEvent(decoder: Decoder): DeepSeekEvent {
        val descriptor = descriptor
        var id: String? = null
        var created: Long = 0L
        var model: String? = null
        var choices: List<DeepSeekEvent.Choice>? = null
        var usage: DeepSeekUsage? = null
        // Bits 0 to 4 follow the descriptor indices: id, created, model, choices and usage.
        var seen0 = 0

        val input = decoder.beginStructure(descriptor)
        // Slot 3 of this array holds the choices list serializer. Both decode branches unwrap it
        // with .value and cast it, so its position must stay aligned with the choices element
        // index.
        val choicesSerializer = DeepSeekEvent.getChildSerializers()

        if (input.decodeSequentially()) {
            id = input.decodeStringElement(descriptor, 0)
            created = input.decodeLongElement(descriptor, 1)
            model = input.decodeStringElement(descriptor, 2)
            choices = input.decodeSerializableElement(descriptor, 3, choicesSerializer[3].value as DeserializationStrategy<List<DeepSeekEvent.Choice>>, choices)
            // In sequential mode all five bits are set before usage is read, so usage counts as
            // present even when the format then yields null for it.
            seen0 = 0x0000001F
            usage = input.decodeNullableSerializableElement(descriptor, 4, DeepSeekUsageSerializer, usage)
        } else {
            var done = false
            while (!done) {
                // For input that lacks usage, this loop ends with mask 0xF: every required bit is
                // set and usage is left null.
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        id = input.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 0x00000001
                    }
                    1 -> {
                        created = input.decodeLongElement(descriptor, 1)
                        seen0 = seen0 or 0x00000002
                    }
                    2 -> {
                        model = input.decodeStringElement(descriptor, 2)
                        seen0 = seen0 or 0x00000004
                    }
                    3 -> {
                        choices = input.decodeSerializableElement(descriptor, 3, choicesSerializer[3].value as DeserializationStrategy<List<DeepSeekEvent.Choice>>, choices)
                        seen0 = seen0 or 0x00000008
                    }
                    4 -> {
                        // Usage may decode to null, but bit 4 is set either way because the key
                        // itself was present.
                        usage = input.decodeNullableSerializableElement(descriptor, 4, DeepSeekUsageSerializer, usage)
                        seen0 = seen0 or 0x00000010
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // the constructor checks the seen mask for missing required elements
        return DeepSeekEvent(seen0, id, created, model, choices, usage, null)
    }

    /**
     * A fresh array is built on each call, in descriptor order, with usage wrapped as nullable to
     * match decodeNullableSerializableElement.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val choicesSerializer = DeepSeekEvent.getChildSerializers()
        return arrayOf(
            String.serializer(),
            Long.serializer(),
            String.serializer(),
            choicesSerializer[3].value as KSerializer<*>,
            DeepSeekUsageSerializer.nullable
        )
    }

    /**
     * Both overrides forward to the public helpers, so either entry point gives the same result.
     */
    override fun serialize(encoder: Encoder, value: DeepSeekEvent) = writeEvent(encoder, value)
    override fun deserialize(decoder: Decoder): DeepSeekEvent = readEvent(decoder)
}
