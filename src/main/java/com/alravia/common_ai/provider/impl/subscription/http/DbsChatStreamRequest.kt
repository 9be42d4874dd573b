/*
 * Builds the chat request sent to the subscription service: a model id and an ordered list of
 * input items, each with a role and a content. Content is a sealed type whose only registered
 * subtype is TextContent, so the encoded content carries its subtype name along with the text. The
 * writeSelf methods and the child serializer arrays share field indices: model at 0 and inputs at
 * 1, then role at 0 and content at 1.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.subscription.http

import unnamed.InputItemRoleCompanion
import unnamed.TextContentCompanion
import unnamed.InputItemCompanion
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.DbsChatStreamRequestSerializer
import unnamed.InputItemSerializer
import unnamed.TextContentSerializer

/**
 * The subscription's chat request: `{modelId, input[{role, content}]}`.
 */
data class DbsChatStreamRequest(val model: String, val inputs: List<InputItem>) {
    /**
     * 3 sets bits 0 and 1, so both modelId and input are required. A missing one throws before the
     * cast, and the list is cast without checking its elements.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(seen: Int, modelId: String?, input: List<Any>?, marker: SerializationConstructorMarker?) :
        this(modelId.also { if (seen and 3 != 3) throwMissingFieldException(seen, 3, DbsChatStreamRequestSerializer.descriptor) }!!, input as List<InputItem>)

    companion object {
        // Index 0 is the plain string serializer and index 1 the list of input items, in
        // writeSelf's order.
        val cachedSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { kotlinx.serialization.internal.StringSerializer }, lazy { ListSerializer(InputItemSerializer) })

        fun serializer(): KSerializer<DbsChatStreamRequest> = DbsChatStreamRequestSerializer

        fun writeSelf(self: DbsChatStreamRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.model)
            output.encodeSerializableElement(serialDesc, 1, ListSerializer(InputItemSerializer), self.inputs)
        }
    }

    data class InputItem(val role: Role, val content: Content) {
        /**
         * Both role and content are required. With only role present, seen is 1, and 1 and 3 is 1,
         * so decoding throws.
         */
        constructor(seen: Int, role: Role?, content: Content?, marker: SerializationConstructorMarker?) :
            this(role.also { if (seen and 3 != 3) throwMissingFieldException(seen, 3, InputItemSerializer.descriptor) }!!, content!!)

        companion object {
            // Shares Role's own lazy enum serializer rather than making a new one.
            private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(Role.lazySerializer(), lazy { Content.serializer() })

            fun serializer(): KSerializer<InputItem> = InputItemCompanion.serializer()

            fun childSerializers(): Array<Lazy<KSerializer<*>>> = serializers
        }

        /**
         * Decoding a role name other than these three fails in the enum serializer.
         */
        enum class Role {
            SYSTEM, USER, ASSISTANT;

            companion object {
                private val serializer: Lazy<KSerializer<*>> = lazy { EnumSerializer("com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem.Role", entries.toTypedArray()) }

                fun lazySerializer(): Lazy<KSerializer<*>> = serializer

                fun serializer(): KSerializer<Role> = InputItemRoleCompanion.serializer()
            }
        }

        sealed interface Content {
            companion object {
                /**
                 * Builds a new sealed serializer on each call. Encoding a Content that is not a
                 * TextContent fails, because only that subtype is registered.
                 */
                fun serializer(): KSerializer<Content> =
                    SealedClassSerializer("com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem.Content", Content::class, arrayOf(TextContent::class), arrayOf(TextContentSerializer))
            }
        }

        data class TextContent(val text: String) : Content {
            /**
             * The text is required: bit 0 must be set, else a missing-field error is thrown.
             */
            constructor(seen: Int, text: String?, marker: SerializationConstructorMarker?) :
                this(text.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, TextContentSerializer.descriptor) }!!)

            companion object {
                fun serializer(): KSerializer<TextContent> = TextContentCompanion.serializer()

                fun `write$Self`(self: TextContent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    output.encodeStringElement(serialDesc, 0, self.text)
                }
            }
        }
    }
}
