/*
 * Converts an OpenAiStreamingEvent to and from kotlinx.serialization formats. The structure has a
 * required string "type", optional nullable "delta" text, and an optional nullable "response"
 * object. The response element is handled by OpenAiResponseSerializer, used directly both when
 * decoding and in childSerializers. init fixes the element indices, and serialize and deserialize
 * forward to encode and decode. decode reads whichever elements arrive into locals, tracks them in
 * a bit mask, and passes both to the OpenAiStreamingEvent constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse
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
import kotlinx.serialization.internal.StringSerializer

object OpenAiStreamingEventSerializer : GeneratedSerializer<OpenAiStreamingEvent> {
    override val descriptor: SerialDescriptor

    init {
        val serialDesc = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent",
            this,
            3
        )
        // Only "type" is required; "delta" (index 1) and "response" (index 2) are marked optional,
        // so an event may carry either, both or neither.
        serialDesc.addElement("type", false)
        serialDesc.addElement("delta", true)
        serialDesc.addElement("response", true)
        descriptor = serialDesc
    }

    fun encode(encoder: Encoder, value: OpenAiStreamingEvent) {
        val structure = encoder.beginStructure(descriptor)
        // OpenAiStreamingEvent.write emits the elements, so it must run between beginStructure and
        // endStructure.
        OpenAiStreamingEvent.write(value, structure, descriptor)
        structure.endStructure(descriptor)
    }

    fun decode(decoder: Decoder): OpenAiStreamingEvent {
        var createFinished = true
        // one bit per element that was read, checked by the constructor
        var bitMask0 = 0
        var temp_type: String? = null
        var temp_delta: String? = null
        var temp_response: OpenAiResponse? = null
        val structure = decoder.beginStructure(descriptor)
        // Sequential path: reads all three elements in index order and sets every bit, giving
        // bitMask0 7.
        if (structure.decodeSequentially()) {
            temp_type = structure.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
            // An explicit null delta still sets bit 2; only an absent element leaves its bit
            // clear.
            temp_delta = structure.decodeNullableSerializableElement(
                descriptor, 1,
                StringSerializer,
                temp_delta
            )
            bitMask0 = bitMask0 or 2
            // The nested object is decoded by OpenAiResponseSerializer, and a null in the input
            // gives null here while still setting bit 4.
            temp_response = structure.decodeNullableSerializableElement(
                descriptor, 2,
                OpenAiResponseSerializer,
                temp_response
            )
            bitMask0 = bitMask0 or 4
        } else {
            // Any-order path: loops until DECODE_DONE, and any index beyond 2 raises
            // UnknownFieldException.
            while (createFinished) {
                val decodeElementIndex = structure.decodeElementIndex(descriptor)
                when (decodeElementIndex) {
                    CompositeDecoder.DECODE_DONE -> createFinished = false
                    0 -> {
                        temp_type = structure.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        temp_delta = structure.decodeNullableSerializableElement(
                            descriptor, 1,
                            StringSerializer,
                            temp_delta
                        )
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        temp_response = structure.decodeNullableSerializableElement(
                            descriptor, 2,
                            OpenAiResponseSerializer,
                            temp_response
                        )
                        bitMask0 = bitMask0 or 4
                    }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        structure.endStructure(descriptor)
        // Example: an event with type and delta but no response gives bitMask0 3 and a null
        // temp_response, while type alone gives 1.
        return OpenAiStreamingEvent(
            bitMask0,
            temp_type,
            temp_delta,
            temp_response,
            null
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Order matches indices 0 to 2, and the nullable wrappers match the nullable element reads
        // in decode.
        return arrayOf(
            StringSerializer,
            StringSerializer.nullable,
            OpenAiResponseSerializer.nullable,
        )
    }

    override fun serialize(encoder: Encoder, value: OpenAiStreamingEvent) {
        return this.encode(encoder, value)
    }

    override fun deserialize(decoder: Decoder): OpenAiStreamingEvent {
        return this.decode(decoder)
    }
}
