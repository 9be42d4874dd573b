/*
 * Models one streamed chat-completions chunk as an optional list of choices and optional usage.
 * Serialization is wired by hand: each type's companion hands out a serializer object, and
 * writeSelf encodes the fields by element index in declaration order. Each choice holds a delta
 * and a message, both of the VeniceDelta shape, plus a finish reason. Usage holds token counts
 * that default to zero and reuses the prompt-token details type of the Grok event. The extra
 * constructors take a seen mask and a marker and drop both, so no field of these types is checked
 * for presence.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.venice.http

import unnamed.VeniceDeltaCompanion
import unnamed.VeniceChoiceCompanion
import com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokUsage.PromptTokensDetails
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import unnamed.VeniceChoiceSerializer
import unnamed.VeniceDeltaSerializer
import unnamed.VeniceEventSerializer
import unnamed.VeniceUsageSerializer

/**
 * One streamed chat-completions chunk of Venice AI.
 */
data class VeniceEvent(val choices: List<VeniceChoice>? = null, val usage: VeniceUsage? = null) {
    /**
     * Ignores the seen bit mask, unlike VeniceMessage in the request, so a chunk lacking choices
     * or usage is built without error and the values pass through as given.
     */
    constructor(seen: Int, choices: List<VeniceChoice>?, usage: VeniceUsage?, marker: SerializationConstructorMarker?) : this(choices, usage)

    companion object {
        // Holds a single lazy entry, for the list of choices, which is element 0 in writeSelf;
        // usage needs no composed serializer because it has an object serializer of its own.
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(VeniceChoiceSerializer) })

        fun serializer(): KSerializer<VeniceEvent> = VeniceEventSerializer

        fun serializers(): Array<Lazy<KSerializer<*>>> = serializers

        // Writes both elements even when they are null, at indices 0 and 1 in the constructor's
        // argument order. A new ListSerializer is built on each call instead of being taken from
        // serializers.
        fun writeSelf(self: VeniceEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeNullableSerializableElement(serialDesc, 0, ListSerializer(VeniceChoiceSerializer), self.choices)
            output.encodeNullableSerializableElement(serialDesc, 1, VeniceUsageSerializer, self.usage)
        }
    }

    /**
     * Delta and message share the VeniceDelta shape and either may be null, so a reader has to
     * check both to find the content.
     */
    data class VeniceChoice(val delta: VeniceDelta? = null, val message: VeniceDelta? = null, val finishReason: String? = null) {
        constructor(seen: Int, delta: VeniceDelta?, message: VeniceDelta?, finishReason: String?, marker: SerializationConstructorMarker?) : this(delta, message, finishReason)

        companion object {
            fun serializer(): KSerializer<VeniceChoice> = VeniceChoiceCompanion.serializer()

            // Encodes the three fields at indices 0 to 2, null values included, in the order the
            // constructor takes them.
            fun writeSelf(self: VeniceChoice, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeNullableSerializableElement(serialDesc, 0, VeniceDeltaSerializer, self.delta)
                output.encodeNullableSerializableElement(serialDesc, 1, VeniceDeltaSerializer, self.message)
                output.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), self.finishReason)
            }
        }
    }

    data class VeniceDelta(val content: String? = null, val role: String? = null) {
        constructor(seen: Int, content: String?, role: String?, marker: SerializationConstructorMarker?) : this(content, role)

        companion object {
            fun serializer(): KSerializer<VeniceDelta> = VeniceDeltaCompanion.serializer()

            fun writeSelf(self: VeniceDelta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.content)
                output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.role)
            }
        }
    }

    /**
     * Counts default to zero rather than null, so a chunk without usage figures reads as zero
     * tokens; the details default to an empty PromptTokensDetails.
     */
    data class VeniceUsage(
        val promptTokens: Long = 0,
        val completionTokens: Long = 0,
        val totalTokens: Long = 0,
        val promptTokensDetails: PromptTokensDetails = PromptTokensDetails(),
    ) {
        companion object {
            fun serializer(): KSerializer<VeniceUsage> = VeniceUsageSerializer
        }
    }
}
