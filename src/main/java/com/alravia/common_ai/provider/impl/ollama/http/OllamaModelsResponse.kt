@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.ollama.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.OllamaModelDetailsSerializer
import unnamed.OllamaModelDetailsSerializerCompanion
import unnamed.OllamaModelInfoSerializer
import unnamed.OllamaModelsResponseSerializer
import unnamed.OllamaModelsResponseSerializerCompanion

/**
 * Ollama's list of local models (/api/tags); every element is required.
 */
@Serializable
data class OllamaModelsResponse(
    val models: List<ModelInfo>
) {
    constructor(seen0: Int, models: List<ModelInfo>?, marker: SerializationConstructorMarker?) : this(
        models.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, OllamaModelsResponseSerializer.descriptor) }!!)

    companion object {
        val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(OllamaModelInfoSerializer) })

        fun serializer(): KSerializer<OllamaModelsResponse> = OllamaModelsResponseSerializerCompanion.serializer()

        @Suppress("UNCHECKED_CAST")
        fun write(self: OllamaModelsResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, childSerializers[0].value as KSerializer<List<ModelInfo>>, self.models)
        }
    }

    @Serializable
    data class ModelInfo(
        val name: String,
        val model: String,
        @SerialName("modified_at") val modifiedAt: String,
        val size: Long,
        val digest: String,
        val details: ModelDetails
    ) {
        constructor(seen0: Int, name: String?, model: String?, modifiedAt: String?, size: Long, digest: String?, details: ModelDetails?,
                    marker: SerializationConstructorMarker?) : this(
            name.also { if (seen0 and 63 != 63) throwMissingFieldException(seen0, 63, OllamaModelInfoSerializer.descriptor) }!!,
            model!!, modifiedAt!!, size, digest!!, details!!)

        companion object {
            fun serializer(): KSerializer<ModelInfo> = OllamaModelInfoSerializer

            fun write(self: ModelInfo, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.name)
                output.encodeStringElement(serialDesc, 1, self.model)
                output.encodeStringElement(serialDesc, 2, self.modifiedAt)
                output.encodeLongElement(serialDesc, 3, self.size)
                output.encodeStringElement(serialDesc, 4, self.digest)
                output.encodeSerializableElement(serialDesc, 5, OllamaModelDetailsSerializer, self.details)
            }
        }
    }

    @Serializable
    data class ModelDetails(
        @SerialName("parent_model") val parentModel: String,
        val format: String,
        val family: String,
        val families: List<String>,
        @SerialName("parameter_size") val parameterSize: String,
        @SerialName("quantization_level") val quantizationLevel: String
    ) {
        constructor(seen0: Int, parentModel: String?, format: String?, family: String?, families: List<String>?, parameterSize: String?,
                    quantizationLevel: String?, marker: SerializationConstructorMarker?) : this(
            parentModel.also { if (seen0 and 63 != 63) throwMissingFieldException(seen0, 63, OllamaModelDetailsSerializer.descriptor) }!!,
            format!!, family!!, families!!, parameterSize!!, quantizationLevel!!)

        companion object {
            val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
                lazy { String.serializer() }, lazy { String.serializer() }, lazy { String.serializer() },
                lazy { ListSerializer(String.serializer()) }, lazy { String.serializer() }, lazy { String.serializer() })

            fun serializer(): KSerializer<ModelDetails> = OllamaModelDetailsSerializerCompanion.serializer()

            @Suppress("UNCHECKED_CAST")
            fun write(self: ModelDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.parentModel)
                output.encodeStringElement(serialDesc, 1, self.format)
                output.encodeStringElement(serialDesc, 2, self.family)
                output.encodeSerializableElement(serialDesc, 3, childSerializers[3].value as KSerializer<List<String>>, self.families)
                output.encodeStringElement(serialDesc, 4, self.parameterSize)
                output.encodeStringElement(serialDesc, 5, self.quantizationLevel)
            }
        }
    }
}
