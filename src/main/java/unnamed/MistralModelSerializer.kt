/*
 * Maps a Mistral model entry to and from a structure of four required elements, id, created,
 * object and owned_by, held at indexes 0 to 3. The descriptor fixes those indexes, and
 * childSerializers gives one serializer per index in the same order. Both serialize and
 * deserialize walk the elements by index, so the three must change together.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralModelsResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for MistralModelsResponse.MistralModel: every element required.
 */
object MistralModelSerializer : GeneratedSerializer<MistralModelsResponse.MistralModel> {
    /**
     * The false flag on each element marks it required; "owned_by" is the serial key of the
     * ownedBy property.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.mistral.http.MistralModelsResponse.MistralModel", this, 4).apply {
        addElement("id", false)
        addElement("created", false)
        addElement("object", false)
        addElement("owned_by", false)
    }

    /**
     * Index 1, created, is the only Long; the rest are strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Long.serializer(), String.serializer(), String.serializer())

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: MistralModelsResponse.MistralModel) {
        // The array is typed with star projections, hence the unchecked casts to each element's
        // type.
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<String>, value.id)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<Long>, value.created)
        output.encodeSerializableElement(descriptor, 2, serializers[2] as KSerializer<String>, value.`object`)
        output.encodeSerializableElement(descriptor, 3, serializers[3] as KSerializer<String>, value.ownedBy)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): MistralModelsResponse.MistralModel {
        val serializers = childSerializers()
        val values = arrayOfNulls<Any?>(4)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            // decodeElementIndex gives the index of the next key read from the input, or
            // DECODE_DONE once the structure ends.
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            if (index !in 0 until 4) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            // Sets bit number index in seen; e.g. id and object alone give 1 + 4 = 5.
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        // All four keys give 15. With owned_by absent, seen is 7, and 7 and 15 is 7, so the
        // exception reports the missing element from the mask.
        if (seen and 15 != 15) throwMissingFieldException(seen, 15, descriptor)
        return MistralModelsResponse.MistralModel(
            values[0] as String,
            values[1] as Long,
            values[2] as String,
            values[3] as String
        )
    }
}
