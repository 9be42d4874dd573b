/*
 * Converts an OpenAiContent value to and from any kotlinx.serialization format as a structure of
 * two required strings, "type" and "text". The descriptor is built once in init and fixes each
 * element's name and index. childSerializers supplies the element serializers in that same order,
 * and serialize and deserialize simply forward to encode and decode. Decoding collects each
 * element into a local, records which ones arrived in a bit mask, and hands both to the
 * OpenAiContent constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest.OpenAiMessage.OpenAiContent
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

object OpenAiContentSerializer : GeneratedSerializer<OpenAiContent> {
    override val descriptor: SerialDescriptor

    init {
        // The descriptor is given this serializer so it can take element descriptors from
        // childSerializers; the count 2 must equal the number of addElement calls below.
        val serialDesc = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest.OpenAiMessage.OpenAiContent",
            this,
            2
        )
        // false marks the element as required, and indices follow call order, so "type" is 0 and
        // "text" is 1; decode and childSerializers both rely on these indices.
        serialDesc.addElement("type", false)
        serialDesc.addElement("text", false)
        descriptor = serialDesc
    }

    fun encode(encoder: Encoder, value: OpenAiContent) {
        val structure = encoder.beginStructure(descriptor)
        // OpenAiContent.write emits the elements, so it must run after beginStructure and before
        // endStructure.
        OpenAiContent.write(value, structure, descriptor)
        structure.endStructure(descriptor)
    }

    fun decode(decoder: Decoder): OpenAiContent {
        var createFinished = true
        // one bit per element that was read, checked by the constructor
        var bitMask0 = 0
        var temp_type: String? = null
        var temp_text: String? = null
        val structure = decoder.beginStructure(descriptor)
        // When the format promises every element in declared order, both strings are read directly
        // by index and both bits get set, with no loop.
        if (structure.decodeSequentially()) {
            temp_type = structure.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
            temp_text = structure.decodeStringElement(descriptor, 1)
            bitMask0 = bitMask0 or 2
        } else {
            while (createFinished) {
                // Otherwise elements may arrive in any order or be missing, so the loop runs until
                // DECODE_DONE, and any index outside 0..1 raises UnknownFieldException.
                val decodeElementIndex = structure.decodeElementIndex(descriptor)
                when (decodeElementIndex) {
                    CompositeDecoder.DECODE_DONE -> createFinished = false
                    0 -> {
                        temp_type = structure.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        temp_text = structure.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        structure.endStructure(descriptor)
        // Example: input holding only "text" leaves bitMask0 at 2 and temp_type null, while input
        // with both elements gives 3.
        return OpenAiContent(
            bitMask0,
            temp_type,
            temp_text,
            null
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Order matches the descriptor indices: index 0 is type and index 1 is text.
        return arrayOf(
            StringSerializer,
            StringSerializer,
        )
    }

    override fun serialize(encoder: Encoder, value: OpenAiContent) {
        return this.encode(encoder, value)
    }

    override fun deserialize(decoder: Decoder): OpenAiContent {
        return this.decode(decoder)
    }
}
