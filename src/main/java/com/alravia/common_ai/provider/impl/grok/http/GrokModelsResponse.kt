/*
 * Decodes Grok's model list into GrokModel entries, each with an id, a creation time, an object
 * kind and an owner, all required. GrokModelsResponseSerializer and GrokModelSerializer build
 * instances through the mask constructors, and the write methods emit fields in index order.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.grok.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.GrokModelSerializer
import unnamed.GrokModelsResponseSerializer

/**
 * The model list of xAI Grok (`data`).
 */
data class GrokModelsResponse(val models: List<GrokModel>) {
    /**
     * The list needs bit 0 of the mask. Its elements are typed nullable in the parameter and cast
     * to non-null without a check on each element.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(seen: Int, data: List<GrokModel?>?, marker: SerializationConstructorMarker?) :
        this(data.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, GrokModelsResponseSerializer.descriptor) } as List<GrokModel>)

    companion object {
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(GrokModelSerializer) })

        fun serializer(): KSerializer<GrokModelsResponse> = GrokModelsResponseSerializer

        fun serializers(): Array<Lazy<KSerializer<*>>> = serializers

        fun write(value: GrokModelsResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, ListSerializer(GrokModelSerializer), value.models)
        }
    }

    data class GrokModel(val id: String, val created: Long, val `object`: String, val ownedBy: String) {
        /**
         * 15 sets bits 0 to 3, one per field. An entry without ownedBy gives seen 7, and 7 and 15
         * is 7, so decoding throws and the whole list fails. created is a Long and needs no !!.
         */
        constructor(seen: Int, id: String?, created: Long, `object`: String?, ownedBy: String?, marker: SerializationConstructorMarker?) :
            this(id.also { if (seen and 15 != 15) throwMissingFieldException(seen, 15, GrokModelSerializer.descriptor) }!!, created, `object`!!, ownedBy!!)

        companion object {
            // The write order id, created, object, ownedBy must match the descriptor's indices 0
            // to 3.
            fun writeSelf(self: GrokModel, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.id)
                output.encodeLongElement(serialDesc, 1, self.created)
                output.encodeStringElement(serialDesc, 2, self.`object`)
                output.encodeStringElement(serialDesc, 3, self.ownedBy)
            }
        }
    }
}
