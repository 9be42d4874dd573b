/*
 * Converts an OpenAiMessage to and from kotlinx.serialization formats as a structure with a
 * required string "role" and a required "content" list of OpenAiContent. The list's serializer is
 * not built here. It is fetched from OpenAiMessage.getCachedSerializers at index 1, both when
 * decoding and in childSerializers, so the two stay the same. init fixes the element names and
 * indices, and serialize and deserialize forward to encode and decode. decode gathers the elements
 * into locals plus a bit mask and passes them to the constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest
import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest.OpenAiMessage
import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest.OpenAiMessage.OpenAiContent
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object OpenAiMessageSerializer : GeneratedSerializer<OpenAiRequest.OpenAiMessage> {
    override val descriptor: SerialDescriptor

    init {
        val serialDesc = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest.OpenAiMessage",
            this,
            2
        )
        // Both elements are required; "role" gets index 0 and "content" gets index 1, which is
        // also the slot read from the cached serializer array.
        serialDesc.addElement("role", false)
        serialDesc.addElement("content", false)
        descriptor = serialDesc
    }

    fun encode(encoder: Encoder, value: OpenAiMessage) {
        val structure = encoder.beginStructure(descriptor)
        // OpenAiMessage.write emits the elements, so it must sit between beginStructure and
        // endStructure.
        OpenAiMessage.write(value, structure, descriptor)
        structure.endStructure(descriptor)
    }

    fun decode(decoder: Decoder): OpenAiMessage {
        var createFinished = true
        // one bit per element that was read, checked by the constructor
        var bitMask0 = 0
        var temp_role: String? = null
        var temp_content: List<OpenAiContent>? = null
        val structure = decoder.beginStructure(descriptor)
        // Fetched once before any element is read; its entries are read through .value where
        // needed.
        val struct_cacheSerializers = OpenAiMessage.getCachedSerializers()
        if (structure.decodeSequentially()) {
            temp_role = structure.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
            // The cast to a list deserializer is unchecked, and the current temp_content, null on
            // a first read, is passed as the previous value.
            temp_content = structure.decodeSerializableElement(
                descriptor, 1,
                struct_cacheSerializers[1].value as DeserializationStrategy<List<OpenAiContent>>,
                temp_content
            )
            bitMask0 = bitMask0 or 2
        } else {
            // Any-order path: repeats until DECODE_DONE, and an index other than 0 or 1 raises
            // UnknownFieldException.
            while (createFinished) {
                val decodeElementIndex = structure.decodeElementIndex(descriptor)
                when (decodeElementIndex) {
                    CompositeDecoder.DECODE_DONE -> createFinished = false
                    0 -> {
                        temp_role = structure.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        // If "content" appears more than once, each read receives the list from
                        // the earlier read as its previous value.
                        temp_content = structure.decodeSerializableElement(
                            descriptor, 1,
                            struct_cacheSerializers[1].value as DeserializationStrategy<List<OpenAiContent>>,
                            temp_content
                        )
                        bitMask0 = bitMask0 or 2
                    }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        structure.endStructure(descriptor)
        // Example: input with "role" but no "content" gives bitMask0 1 and a null temp_content,
        // while both present gives 3.
        return OpenAiMessage(
            bitMask0,
            temp_role,
            temp_content,
            null
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index 1 must be the same cached entry that decode uses, so that the descriptor describes
        // the list the decoder actually reads.
        val cacheSerializers = OpenAiMessage.getCachedSerializers()
        return arrayOf(
            StringSerializer,
            cacheSerializers[1].value,
        )
    }

    override fun serialize(encoder: Encoder, value: OpenAiMessage) {
        return this.encode(encoder, value)
    }

    override fun deserialize(decoder: Decoder): OpenAiMessage {
        return this.decode(decoder)
    }
}
