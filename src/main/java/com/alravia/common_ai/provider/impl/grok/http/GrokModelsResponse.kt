@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.grok.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.GrokModelSerializer
import unnamed.GrokModelsResponseSerializer
import unnamed.serializer as grokModelSerializer

/**
 * Grok's model list; the models come in the required "data" array.
 */
@Serializable
data class GrokModelsResponse(
    @SerialName("data") val models: List<GrokModel>
) {
    @Suppress("UNCHECKED_CAST")
    constructor(seen0: Int, models: List<GrokModel?>?, marker: SerializationConstructorMarker?) : this(
        models.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, GrokModelsResponseSerializer.descriptor) } as List<GrokModel>)

    companion object {
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(GrokModelSerializer) })

        fun serializers(): Array<Lazy<KSerializer<*>>> = serializers

        fun serializer(): KSerializer<GrokModelsResponse> = GrokModelsResponseSerializer

        @Suppress("UNCHECKED_CAST")
        fun write(value: GrokModelsResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, serializers[0].value as KSerializer<List<GrokModel>>, value.models)
        }
    }

    /**
     * Every element is required.
     */
    @Serializable
    data class GrokModel(
        val id: String,
        val created: Long,
        val `object`: String,
        @SerialName("owned_by") val ownedBy: String
    ) {
        constructor(seen0: Int, id: String?, created: Long, `object`: String?, ownedBy: String?, marker: SerializationConstructorMarker?) : this(
            id.also { if (seen0 and 15 != 15) throwMissingFieldException(seen0, 15, GrokModelSerializer.descriptor) }!!,
            created, `object`!!, ownedBy!!)

        companion object {
            fun serializer(): KSerializer<GrokModel> = grokModelSerializer()

            fun writeSelf(self: GrokModel, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.id)
                output.encodeLongElement(serialDesc, 1, self.created)
                output.encodeStringElement(serialDesc, 2, self.`object`)
                output.encodeStringElement(serialDesc, 3, self.ownedBy)
            }
        }
    }
}
