/*
 * Encodes and decodes a GeminiEvent and its nested parts with kotlinx.serialization. An event
 * holds a list of candidates and a usage, a candidate holds a content, a content holds a list of
 * parts and a role, and a part holds a text. Each object lists its elements in a descriptor, and
 * its serialize, deserialize and childSerializers methods must follow the same indices in the same
 * order. Decoding reads element indices until DECODE_DONE, so elements may come in any order, and
 * an index outside the descriptor throws UnknownFieldException.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializers for GeminiEvent and its parts. Every element is optional; absent ones stay null or 0.
 */
object GeminiEventSerializer : GeneratedSerializer<GeminiEvent> {
    /**
     * Built once from GeminiCandidateSerializer and shared by serialize, deserialize and
     * childSerializers, so each candidate in the list goes through that serializer.
     */
    private val candidates = ListSerializer(GeminiCandidateSerializer)

    /**
     * Index 0 is candidates and index 1 is usageMetadata; the count 2 must equal the number of
     * elements added, and the true flag marks each one optional, so input without them still
     * decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent", this, 2).apply {
        addElement("candidates", true)
        addElement("usageMetadata", true)
    }

    override fun serialize(encoder: Encoder, value: GeminiEvent) {
        val output = encoder.beginStructure(descriptor)
        output.encodeNullableSerializableElement(descriptor, 0, candidates, value.candidates)
        // The usage property is written under the name usageMetadata, which the descriptor gives
        // index 1.
        output.encodeNullableSerializableElement(descriptor, 1, GeminiUsageSerializer, value.usage)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GeminiEvent {
        // Both start null and keep that value when their element is absent, so an empty object
        // decodes as GeminiEvent(null, null).
        var list: List<GeminiEvent.Candidate>? = null
        var usage: GeminiEvent.Usage? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            // The decoder returns descriptor indices, not names, so the branches must match the
            // descriptor's order.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> list = input.decodeNullableSerializableElement(descriptor, 0, candidates, list)
                1 -> usage = input.decodeNullableSerializableElement(descriptor, 1, GeminiUsageSerializer, usage)
                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is ended only after DECODE_DONE, once the decoder has read the whole
        // object.
        input.endStructure(descriptor)
        return GeminiEvent(list, usage)
    }

    /**
     * One serializer per element, in descriptor order; both are nullable because either element
     * may be missing.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(candidates.nullable, GeminiUsageSerializer.nullable)
}

/**
 * A candidate has one optional element, content, read with GeminiContentSerializer; when it is
 * missing, content stays null.
 */
object GeminiCandidateSerializer : GeneratedSerializer<GeminiEvent.Candidate> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent.Candidate", this, 1).apply {
        addElement("content", true)
    }

    override fun serialize(encoder: Encoder, value: GeminiEvent.Candidate) {
        val output = encoder.beginStructure(descriptor)
        output.encodeNullableSerializableElement(descriptor, 0, GeminiContentSerializer, value.content)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GeminiEvent.Candidate {
        var content: GeminiEvent.Content? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> content = input.decodeNullableSerializableElement(descriptor, 0, GeminiContentSerializer, content)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return GeminiEvent.Candidate(content)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(GeminiContentSerializer.nullable)
}

object GeminiContentSerializer : GeneratedSerializer<GeminiEvent.Content> {
    private val parts = ListSerializer(GeminiPartSerializer)

    /**
     * Index 0 is parts and index 1 is role, both optional; role is a plain String.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent.Content", this, 2).apply {
        addElement("parts", true)
        addElement("role", true)
    }

    override fun serialize(encoder: Encoder, value: GeminiEvent.Content) {
        val output = encoder.beginStructure(descriptor)
        output.encodeNullableSerializableElement(descriptor, 0, parts, value.parts)
        output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.role)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GeminiEvent.Content {
        var list: List<GeminiEvent.Part>? = null
        var role: String? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> list = input.decodeNullableSerializableElement(descriptor, 0, parts, list)
                1 -> role = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), role)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // A missing parts or role element stays null in the Content that is built.
        return GeminiEvent.Content(list, role)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(parts.nullable, String.serializer().nullable)
}

/**
 * A part has one optional element, text; when it is missing, text stays null.
 */
object GeminiPartSerializer : GeneratedSerializer<GeminiEvent.Part> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent.Part", this, 1).apply {
        addElement("text", true)
    }

    override fun serialize(encoder: Encoder, value: GeminiEvent.Part) {
        val output = encoder.beginStructure(descriptor)
        output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.text)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GeminiEvent.Part {
        var text: String? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> text = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), text)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return GeminiEvent.Part(text)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)
}

/**
 * The three counts are named promptTokenCount, candidatesTokenCount and totalTokenCount in the
 * data and map by index 0, 1 and 2 to inputTokens, outputTokens and totalTokens.
 */
object GeminiUsageSerializer : GeneratedSerializer<GeminiEvent.Usage> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent.Usage", this, 3).apply {
        addElement("promptTokenCount", true)
        addElement("candidatesTokenCount", true)
        addElement("totalTokenCount", true)
    }

    override fun serialize(encoder: Encoder, value: GeminiEvent.Usage) {
        val output = encoder.beginStructure(descriptor)
        // All three counts are written every time, as plain longs with no null case.
        output.encodeLongElement(descriptor, 0, value.inputTokens)
        output.encodeLongElement(descriptor, 1, value.outputTokens)
        output.encodeLongElement(descriptor, 2, value.totalTokens)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GeminiEvent.Usage {
        // The array starts at zero, so a missing count decodes as 0: data with only
        // promptTokenCount 12 gives Usage(12, 0, 0).
        val values = LongArray(3)
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                // The element index doubles as the array slot, so the descriptor's order decides
                // which property each count lands in.
                0, 1, 2 -> values[index] = input.decodeLongElement(descriptor, index)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return GeminiEvent.Usage(values[0], values[1], values[2])
    }

    /**
     * Plain Long serializers, not nullable ones, match the three counts that serialize always
     * writes.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer(), Long.serializer())
}
