/*
 * Decodes Gemini's model list, with every field required at both levels. ModelsResponseSerializer
 * and ModelSerializer2 build instances through the mask constructors and write them through the
 * writeSelf methods. Those methods keep the field order name, version, displayName.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.gemini.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.ModelSerializer2
import unnamed.ModelsResponseSerializer

/**
 * Gemini's model list (`v1beta/models`).
 */
data class GeminiModelsResponse(val models: List<Model>) {
    /**
     * Bit 0 must be set for models; if it is not, a missing-field error is thrown before the !! is
     * reached.
     */
    constructor(seen: Int, models: List<Model>?, marker: SerializationConstructorMarker?) :
        this(models.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, ModelsResponseSerializer.descriptor) }!!)

    companion object {
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(ModelSerializer2) })

        fun serializer(): KSerializer<GeminiModelsResponse> = ModelsResponseSerializer

        fun getSerializers(): Array<Lazy<KSerializer<*>>> = serializers

        fun writeSelf(self: GeminiModelsResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // A new list serializer is built on each call.
            output.encodeSerializableElement(serialDesc, 0, ListSerializer(ModelSerializer2), self.models)
        }
    }

    data class Model(val name: String, val version: String, val displayName: String) {
        /**
         * 7 sets bits 0 to 2, one for each of the three fields. A model without displayName gives
         * seen 3, and 3 and 7 is 3, so decoding throws. A single such entry makes the whole list
         * fail.
         */
        constructor(seen: Int, name: String?, version: String?, displayName: String?, marker: SerializationConstructorMarker?) :
            this(name.also { if (seen and 7 != 7) throwMissingFieldException(seen, 7, ModelSerializer2.descriptor) }!!, version!!, displayName!!)

        companion object {
            fun serializer(): KSerializer<Model> = ModelSerializer2

            fun writeSelf(self: Model, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.name)
                output.encodeStringElement(serialDesc, 1, self.version)
                output.encodeStringElement(serialDesc, 2, self.displayName)
            }
        }
    }
}
