/*
 * Decodes DeepSeek's model list into a list of the OpenAI ModelId type through
 * DeepseekModelsResponseSerializer. That serializer builds instances with the mask constructor and
 * writes them back with writeSelf.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.deepseek.http

import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse.ModelId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.DeepseekModelsResponseSerializer
import unnamed.ModelIdSerializer

/**
 * DeepSeek's model list, in the OpenAI form (`data[].id`).
 */
data class DeepseekModelsResponse(val models: List<ModelId>) {
    /**
     * The list is required: mask bit 0 must be set, else a missing-field error is thrown. The cast
     * to List<ModelId> relies on the list serializer having produced ModelId elements.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(seen: Int, data: List<*>?, marker: SerializationConstructorMarker?) :
        this(data.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, DeepseekModelsResponseSerializer.descriptor) } as List<ModelId>)

    companion object {
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(ModelIdSerializer) })

        fun serializer(): KSerializer<DeepseekModelsResponse> = DeepseekModelsResponseSerializer

        fun lazySerializers(): Array<Lazy<KSerializer<*>>> = serializers

        // Builds a new list serializer on each call instead of reusing the cached one.
        fun writeSelf(self: DeepseekModelsResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, ListSerializer(ModelIdSerializer), self.models)
        }
    }
}
