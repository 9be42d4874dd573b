/*
 * Decodes Ollama's list of local models. Each ModelInfo holds a name, model, modification time as
 * text, size, digest and a ModelDetails. The ModelDetails holds the parent model, format, family,
 * family list, parameter size and quantization level. Every field at every level is required, so
 * one entry missing any field makes the whole response fail to decode. The companions' write
 * methods emit fields by index in declaration order, which the child serializer arrays and
 * descriptors share.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.ollama.http

import unnamed.OllamaModelDetailsSerializerCompanion
import unnamed.OllamaModelsResponseSerializerCompanion
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.OllamaModelDetailsSerializer
import unnamed.OllamaModelInfoSerializer
import unnamed.OllamaModelsResponseSerializer

/**
 * Ollama's `/api/tags`: the models installed locally.
 */
data class OllamaModelsResponse(val models: List<ModelInfo>) {
    /**
     * Bit 0 must be set for the models list, else a missing-field error is thrown.
     */
    constructor(seen: Int, models: List<ModelInfo>?, marker: SerializationConstructorMarker?) :
        this(models.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, OllamaModelsResponseSerializer.descriptor) }!!)

    companion object {
        // A public array with only the list serializer at index 0, built on first access.
        val childSerializers: Array<out Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(OllamaModelInfoSerializer) })

        fun serializer(): KSerializer<OllamaModelsResponse> = OllamaModelsResponseSerializerCompanion.serializer()

        fun write(value: OllamaModelsResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, ListSerializer(OllamaModelInfoSerializer), value.models)
        }
    }

    data class ModelInfo(val name: String, val model: String, val modifiedAt: String, val size: Long, val digest: String, val details: ModelDetails) {
        /**
         * 63 sets bits 0 to 5, one for each of the six fields. Without details (bit 5, worth 32),
         * seen is 31, and 31 and 63 is 31, so decoding throws. size is a Long and takes no !!.
         */
        constructor(seen: Int, name: String?, model: String?, modifiedAt: String?, size: Long, digest: String?, details: ModelDetails?, marker: SerializationConstructorMarker?) :
            this(name.also { if (seen and 63 != 63) throwMissingFieldException(seen, 63, OllamaModelInfoSerializer.descriptor) }!!, model!!, modifiedAt!!, size, digest!!, details!!)

        companion object {
            fun serializer(): KSerializer<ModelInfo> = OllamaModelInfoSerializer

            fun write(value: ModelInfo, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, value.name)
                output.encodeStringElement(serialDesc, 1, value.model)
                // modifiedAt is kept as the string that was sent; nothing here parses it as a
                // time.
                output.encodeStringElement(serialDesc, 2, value.modifiedAt)
                output.encodeLongElement(serialDesc, 3, value.size)
                output.encodeStringElement(serialDesc, 4, value.digest)
                output.encodeSerializableElement(serialDesc, 5, OllamaModelDetailsSerializer, value.details)
            }
        }
    }

    data class ModelDetails(
        val parentModel: String,
        val format: String,
        val family: String,
        val families: List<String>,
        val parameterSize: String,
        val quantizationLevel: String,
    ) {
        /**
         * The same 63 mask applies over six fields. A details object with no quantizationLevel
         * gives seen 31 and throws, even though the other five fields are present.
         */
        constructor(seen: Int, parentModel: String?, format: String?, family: String?, families: List<String>?, parameterSize: String?, quantizationLevel: String?, marker: SerializationConstructorMarker?) :
            this(parentModel.also { if (seen and 63 != 63) throwMissingFieldException(seen, 63, OllamaModelDetailsSerializer.descriptor) }!!, format!!, family!!, families!!, parameterSize!!, quantizationLevel!!)

        companion object {
            // Index 3 is the list of family names and the other five are strings, matching the
            // write order below.
            val childSerializers: Array<out Lazy<KSerializer<*>>> = arrayOf(
                lazy { String.serializer() }, lazy { String.serializer() }, lazy { String.serializer() },
                lazy { ListSerializer(String.serializer()) }, lazy { String.serializer() }, lazy { String.serializer() },
            )

            fun serializer(): KSerializer<ModelDetails> = OllamaModelDetailsSerializerCompanion.serializer()

            fun write(value: ModelDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, value.parentModel)
                output.encodeStringElement(serialDesc, 1, value.format)
                output.encodeStringElement(serialDesc, 2, value.family)
                // families is written as a list of strings, not as a single string like family.
                output.encodeSerializableElement(serialDesc, 3, ListSerializer(String.serializer()), value.families)
                output.encodeStringElement(serialDesc, 4, value.parameterSize)
                output.encodeStringElement(serialDesc, 5, value.quantizationLevel)
            }
        }
    }
}
