/*
 * Converts an OpenAiRequest to and from kotlinx.serialization formats as a six-element structure.
 * "model", "stream", "store" and "input" are required, and "temperature" and "reasoning_effort"
 * are optional and nullable. init builds the descriptor, whose indices 0 to 5 drive both the
 * decoding branches and the order of childSerializers. The input list's serializer comes from
 * OpenAiRequest.getCachedSerializers at index 3, while the other elements use the built-in String,
 * Boolean and Double serializers. serialize and deserialize forward to encode and decode, and
 * decode fills locals and a bit mask before passing them to the OpenAiRequest constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest
import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest.OpenAiMessage
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object OpenAiRequestSerializer : GeneratedSerializer<OpenAiRequest> {
    override val descriptor: SerialDescriptor

    init {
        val serialDesc = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest",
            this,
            6
        )
        // Indices follow call order, from model at 0 to reasoning_effort at 5, and the bit
        // recorded for index n is 1 shl n, from 1 up to 0x20.
        serialDesc.addElement("model", false)
        serialDesc.addElement("stream", false)
        serialDesc.addElement("store", false)
        serialDesc.addElement("input", false)
        // true marks temperature and reasoning_effort as optional, so input may omit them; the
        // first four elements are required.
        serialDesc.addElement("temperature", true)
        serialDesc.addElement("reasoning_effort", true)
        descriptor = serialDesc
    }

    fun encode(encoder: Encoder, value: OpenAiRequest) {
        val structure = encoder.beginStructure(descriptor)
        // write emits all six elements, so it must stay between beginStructure and endStructure.
        com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest.write(value, structure, descriptor)
        structure.endStructure(descriptor)
    }

    fun decode(decoder: Decoder): OpenAiRequest {
        var createFinished = true
        // one bit per element that was read, checked by the constructor
        var bitMask0 = 0
        var temp_model: String? = null
        // The booleans start as false and the other locals as null; these starting values reach
        // the constructor whenever an element is absent, with its bit left clear.
        var temp_stream = false
        var temp_store = false
        var temp_input: List<OpenAiMessage>? = null
        var temp_temperature: Double? = null
        var temp_reasoning_effort: String? = null
        val structure = decoder.beginStructure(descriptor)
        // Read once before decoding; only the entry at index 3 is used in this method.
        val struct_cacheSerializers = OpenAiRequest.getCachedSerializers()
        // Sequential path: the format supplies all six elements in index order, so each is read
        // directly and every bit is set, giving bitMask0 0x3F (63).
        if (structure.decodeSequentially()) {
            temp_model = structure.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
            temp_stream = structure.decodeBooleanElement(descriptor, 1)
            bitMask0 = bitMask0 or 2
            temp_store = structure.decodeBooleanElement(descriptor, 2)
            bitMask0 = bitMask0 or 4
            temp_input = structure.decodeSerializableElement(
                descriptor, 3,
                struct_cacheSerializers[3].value as DeserializationStrategy<List<OpenAiMessage>>,
                temp_input
            )
            bitMask0 = bitMask0 or 8
            // Nullable read: an explicit null in the input yields null here, yet bit 0x10 is still
            // set, which tells a null value apart from an absent one.
            temp_temperature = structure.decodeNullableSerializableElement(
                descriptor, 4,
                DoubleSerializer,
                temp_temperature
            )
            bitMask0 = bitMask0 or 0x10
            temp_reasoning_effort = structure.decodeNullableSerializableElement(
                descriptor, 5,
                StringSerializer,
                temp_reasoning_effort
            )
            bitMask0 = bitMask0 or 0x20
        } else {
            // Any-order path: loops until DECODE_DONE, and any index outside 0..5 raises
            // UnknownFieldException.
            while (createFinished) {
                val decodeElementIndex = structure.decodeElementIndex(descriptor)
                when (decodeElementIndex) {
                    CompositeDecoder.DECODE_DONE -> createFinished = false
                    0 -> {
                        temp_model = structure.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        temp_stream = structure.decodeBooleanElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        temp_store = structure.decodeBooleanElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        // The unchecked cast matches the list of OpenAiMessage held at index 3,
                        // and the earlier temp_input is passed as the previous value.
                        temp_input = structure.decodeSerializableElement(
                            descriptor, 3,
                            struct_cacheSerializers[3].value as DeserializationStrategy<List<OpenAiMessage>>,
                            temp_input
                        )
                        bitMask0 = bitMask0 or 8
                    }
                    4 -> {
                        temp_temperature = structure.decodeNullableSerializableElement(
                            descriptor, 4,
                            DoubleSerializer,
                            temp_temperature
                        )
                        bitMask0 = bitMask0 or 0x10
                    }
                    5 -> {
                        temp_reasoning_effort = structure.decodeNullableSerializableElement(
                            descriptor, 5,
                            StringSerializer,
                            temp_reasoning_effort
                        )
                        bitMask0 = bitMask0 or 0x20
                    }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        structure.endStructure(descriptor)
        // Example: input with only model, stream, store and input gives 1+2+4+8 = 15; temperature
        // and reasoning_effort remain null, with bits 0x10 and 0x20 clear.
        return OpenAiRequest(
            bitMask0,
            temp_model,
            temp_stream,
            temp_store,
            temp_input,
            temp_temperature,
            temp_reasoning_effort,
            null
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries must line up with the descriptor indices, and the two optional ones are wrapped
        // with nullable to match the decodeNullableSerializableElement reads in decode.
        val cacheSerializers = OpenAiRequest.getCachedSerializers()
        return arrayOf(
            StringSerializer,
            BooleanSerializer,
            BooleanSerializer,
            cacheSerializers[3].value,
            DoubleSerializer.nullable,
            StringSerializer.nullable,
        )
    }

    override fun serialize(encoder: Encoder, value: OpenAiRequest) {
        return this.encode(encoder, value)
    }

    override fun deserialize(decoder: Decoder): OpenAiRequest {
        return this.decode(decoder)
    }
}
