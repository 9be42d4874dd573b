@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.DeepseekModelSerializer
import unnamed.DeepseekModelsResponseSerializer

/**
 * DeepSeek's model list; the models come in the required "data" array.
 */
@Serializable
data class DeepseekModelsResponse(
    @SerialName("data") val models: List<DeepseekModel>
) {
    @Suppress("UNCHECKED_CAST")
    constructor(seen0: Int, models: List<*>?, marker: SerializationConstructorMarker?) : this(
        models.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, DeepseekModelsResponseSerializer.descriptor) } as List<DeepseekModel>)

    companion object {
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(DeepseekModelSerializer) })

        fun lazySerializers(): Array<Lazy<KSerializer<*>>> = serializers

        fun serializer(): KSerializer<DeepseekModelsResponse> = DeepseekModelsResponseSerializer

        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: DeepseekModelsResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, serializers[0].value as KSerializer<List<DeepseekModel>>, self.models)
        }
    }

    @Serializable
    data class DeepseekModel(val id: String) {
        companion object {
            fun serializer(): KSerializer<DeepseekModel> = DeepseekModelSerializer
        }
    }
}
