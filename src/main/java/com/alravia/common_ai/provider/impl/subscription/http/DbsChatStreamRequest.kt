@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.subscription.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.createSimpleEnumSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.DbsChatStreamRequestSerializer
import unnamed.InputItemCompanion
import unnamed.InputItemRoleCompanion
import unnamed.InputItemSerializer
import unnamed.TextContentCompanion
import unnamed.TextContentSerializer
import unnamed.Companion as DbsChatStreamRequestCompanion

/**
 * The subscription service's chat request: the model and the conversation's messages.
 */
@Serializable
data class DbsChatStreamRequest(
    @SerialName("modelId") val model: String,
    @SerialName("input") val inputs: List<InputItem>
) {
    @Suppress("UNCHECKED_CAST")
    constructor(seen0: Int, model: String?, inputs: List<Any>?, marker: SerializationConstructorMarker?) : this(
        model.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, DbsChatStreamRequestSerializer.descriptor) }!!,
        inputs as List<InputItem>)

    companion object {
        val cachedSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { ListSerializer(InputItemSerializer) })

        fun serializer(): KSerializer<DbsChatStreamRequest> = DbsChatStreamRequestCompanion.serializer()

        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: DbsChatStreamRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.model)
            output.encodeSerializableElement(serialDesc, 1, cachedSerializers[1].value as KSerializer<List<InputItem>>, self.inputs)
        }
    }

    @Serializable
    data class InputItem(
        val role: Role,
        val content: Content
    ) {
        constructor(seen0: Int, role: Role?, content: Content?, marker: SerializationConstructorMarker?) : this(
            role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, InputItemSerializer.descriptor) }!!,
            content!!)

        companion object {
            private val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
                lazy { Role.serializer() }, lazy { Content.serializer() })

            fun childSerializers(): Array<Lazy<KSerializer<*>>> = childSerializers

            fun serializer(): KSerializer<InputItem> = InputItemCompanion.serializer()
        }

        @Serializable
        enum class Role {
            USER, ASSISTANT, SYSTEM;

            companion object {
                private val serializer: Lazy<KSerializer<*>> = lazy {
                    createSimpleEnumSerializer("com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem.Role", entries.toTypedArray())
                }

                fun lazySerializer(): Lazy<KSerializer<*>> = serializer

                fun serializer(): KSerializer<Role> = InputItemRoleCompanion.serializer()
            }
        }

        /**
         * A message's content, written with its subtype's serial name as the discriminator.
         */
        @Serializable
        sealed interface Content {
            companion object {
                fun serializer(): KSerializer<Content> = SealedClassSerializer(
                    "com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem.Content",
                    Content::class, arrayOf(TextContent::class), arrayOf(TextContentSerializer))
            }
        }

        @Serializable
        @SerialName("TEXT")
        data class TextContent(val text: String) : Content {
            constructor(seen0: Int, text: String?, marker: SerializationConstructorMarker?) : this(
                text.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, TextContentSerializer.descriptor) }!!)

            companion object {
                fun serializer(): KSerializer<TextContent> = TextContentCompanion.serializer()

                fun `write$Self`(self: TextContent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    output.encodeStringElement(serialDesc, 0, self.text)
                }
            }
        }
    }
}
