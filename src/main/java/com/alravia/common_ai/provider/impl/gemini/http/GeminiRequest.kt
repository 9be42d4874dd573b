/*
 * Models the JSON body of a Gemini generation request as nested kotlinx.serialization data
 * classes. A request holds a list of role-tagged contents, each made of text parts, plus an
 * optional generation config that may carry a thinking budget. Each class pairs a marker-taking
 * constructor with a companion writeSelf. The constructor checks a bitmask of seen fields and
 * throws a missing-field exception when a required bit is absent. writeSelf encodes fields by
 * element index, so its index order must match the descriptor order.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.gemini.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.ContentCompanion
import unnamed.ContentSerializer
import unnamed.GeminiGenerationConfigCompanion
import unnamed.GeminiGenerationConfigSerializer
import unnamed.PartCompanion
import unnamed.PartSerializer
import unnamed.RequestCompanion
import unnamed.RequestSerializer2
import unnamed.ThinkingConfigCompanion
import unnamed.ThinkingConfigSerializer

@Serializable
data class GeminiRequest(
    val contents: List<Content>,
    val generationConfig: GenerationConfig?
) {
    /**
     * Mask 3 covers bits 0 and 1, so both contents and generationConfig must have been seen even
     * though generationConfig is nullable; seen0 = 1 throws. The !! then fails only if contents
     * was seen but passed as null.
     */
    constructor(seen0: Int, contents: List<Content>?, generationConfig: GenerationConfig?, marker: SerializationConstructorMarker?) : this(
        contents.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, RequestSerializer2.descriptor) }!!,
        generationConfig)

    companion object {
        // Built lazily, so the list serializer is made on first use; slot 0 serves contents and
        // slot 1 generationConfig, matching the indexes writeSelf uses.
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { ListSerializer(ContentSerializer) }, lazy { GeminiGenerationConfigSerializer })

        fun getSerializers(): Array<Lazy<KSerializer<*>>> = serializers

        fun serializer(): KSerializer<GeminiRequest> = RequestCompanion.serializer()

        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: GeminiRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // The cast is unchecked; slot 0 holds a ListSerializer over ContentSerializer, so the
            // element is written as a list of contents.
            output.encodeSerializableElement(serialDesc, 0, serializers[0].value as KSerializer<List<Content>>, self.contents)
            // Written through the nullable path, so a null config is passed to the encoder rather
            // than skipped.
            output.encodeNullableSerializableElement(serialDesc, 1, GeminiGenerationConfigSerializer, self.generationConfig)
        }
    }

    @Serializable
    data class Content(
        val role: String,
        val parts: List<Part>
    ) {
        /**
         * Mask 3 requires both role and parts; parts!! relies on that check, so a seen but null
         * parts still throws a NullPointerException.
         */
        constructor(seen0: Int, role: String?, parts: List<Part>?, marker: SerializationConstructorMarker?) : this(
            role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, ContentSerializer.descriptor) }!!,
            parts!!)

        companion object {
            private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(
                lazy { String.serializer() }, lazy { ListSerializer(PartSerializer) })

            fun getSerializers(): Array<Lazy<KSerializer<*>>> = serializers

            fun serializer(): KSerializer<Content> = ContentCompanion.serializer()

            @Suppress("UNCHECKED_CAST")
            fun writeSelf(self: Content, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                // Role goes out as a plain string at index 0, and parts at index 1 go through the
                // lazily built list serializer.
                output.encodeStringElement(serialDesc, 0, self.role)
                output.encodeSerializableElement(serialDesc, 1, serializers[1].value as KSerializer<List<Part>>, self.parts)
            }
        }

        @Serializable
        data class Part(
            val text: String
        ) {
            /**
             * Only bit 0 exists here, so input without text throws instead of building a Part.
             */
            constructor(seen0: Int, text: String?, marker: SerializationConstructorMarker?) : this(
                text.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, PartSerializer.descriptor) }!!)

            companion object {
                fun serializer(): KSerializer<Part> = PartCompanion.serializer()

                fun writeSelf(self: Part, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    output.encodeStringElement(serialDesc, 0, self.text)
                }
            }
        }
    }

    @Serializable
    data class GenerationConfig(
        val temperature: Double?,
        val maxOutputTokens: Int?,
        val thinkingConfig: ThinkingConfig? = null
    ) {
        /**
         * Mask 3 requires temperature and maxOutputTokens to have been seen, though either may
         * hold null. thinkingConfig is bit 2, which is not checked, so it keeps whatever was
         * passed.
         */
        constructor(seen1: Int, temperature: Double?, maxOutputTokens: Int?, thinkingConfig: ThinkingConfig?,
                    marker: SerializationConstructorMarker?) : this(
            temperature.also { if (seen1 and 3 != 3) throwMissingFieldException(seen1, 3, GeminiGenerationConfigSerializer.descriptor) },
            maxOutputTokens, thinkingConfig)

        companion object {
            fun serializer(): KSerializer<GenerationConfig> = GeminiGenerationConfigCompanion(null).serializer()

            fun writeSelf(self: GenerationConfig, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeNullableSerializableElement(serialDesc, 0, Double.serializer(), self.temperature)
                output.encodeNullableSerializableElement(serialDesc, 1, Int.serializer(), self.maxOutputTokens)
                // thinkingConfig is written only when the format asks for defaults or when it
                // differs from its null default. When defaults are not encoded, a null
                // thinkingConfig is left out, while null temperature and maxOutputTokens are still
                // written.
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.thinkingConfig != null)
                    output.encodeNullableSerializableElement(serialDesc, 2, ThinkingConfigSerializer, self.thinkingConfig)
            }
        }

        @Serializable
        data class ThinkingConfig(
            val thinkingBudget: Int
        ) {
            /**
             * thinkingBudget is a non-null Int, so the bit 0 check is the only sign that it came
             * from the input.
             */
            constructor(seen1: Int, thinkingBudget: Int, marker: SerializationConstructorMarker?) : this(
                thinkingBudget.also { if (seen1 and 1 != 1) throwMissingFieldException(seen1, 1, ThinkingConfigSerializer.descriptor) })

            companion object {
                fun serializer(): KSerializer<ThinkingConfig> = ThinkingConfigCompanion(null).serializer()

                fun writeSelf(self: ThinkingConfig, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    output.encodeIntElement(serialDesc, 0, self.thinkingBudget)
                }
            }
        }
    }
}
