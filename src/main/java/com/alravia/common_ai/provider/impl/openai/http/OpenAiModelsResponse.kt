/*
 * Models the body of a model-listing reply as a list of entries, each holding one string id, and
 * connects both types to kotlinx.serialization by hand. Decoding goes through the secondary
 * constructors, which check a bitmask of seen fields before building the object. Encoding goes
 * through each companion's write, which emits fields by descriptor index.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.openai.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.ModelIdCompanion
import unnamed.ModelIdSerializer
import unnamed.OpenAiModelsResponseCompanion
import unnamed.OpenAiModelsResponseSerializer

@Serializable
data class OpenAiModelsResponse(
    val data: List<ModelId>
) {
    /**
     * Bit 0 of seen0 marks data as present. If it is clear (for example seen0 = 0),
     * throwMissingFieldException throws before !! is reached. If it is set but data is null, !!
     * throws instead.
     */
    constructor(seen0: Int, data: List<ModelId>?, marker: SerializationConstructorMarker?) : this(
        data.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, OpenAiModelsResponseSerializer.descriptor) }!!)

    companion object {
        // The list serializer is built only on first access. Slot 0 lines up with data's element
        // index in the descriptor.
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(ModelIdSerializer) })

        fun cachedSerializers(): Array<Lazy<KSerializer<*>>> = serializers

        fun serializer(): KSerializer<OpenAiModelsResponse> = OpenAiModelsResponseCompanion.serializer()

        @Suppress("UNCHECKED_CAST")
        fun write(self: OpenAiModelsResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, serializers[0].value as KSerializer<List<ModelId>>, self.data)
        }
    }

    @Serializable
    data class ModelId(val id: String) {
        /**
         * Same check as the outer type: seen0 = 1 accepts id, while seen0 = 0 throws a
         * missing-field error naming ModelIdSerializer's descriptor.
         */
        constructor(seen0: Int, id: String?, marker: SerializationConstructorMarker?) : this(
            id.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, ModelIdSerializer.descriptor) }!!)

        companion object {
            fun serializer(): KSerializer<ModelId> = ModelIdCompanion.serializer()

            fun write(self: ModelId, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.id)
            }
        }
    }
}
