/*
 * Holds the five fields of a driver descriptor and serializes them with kotlinx.serialization
 * through DriverDescriptorSerializer, which builds instances with the mask constructor and writes
 * them with writeSelf. The lazy serializer array and writeSelf both index the fields 0 to 4 in the
 * order jsonVersion, dbId, publishedAt, driverVersion, driverSource. Adding or moving a field
 * therefore means changing both of them and the mask.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common.jdbc_driver_descriptor.model

import LocalDateTimeSerializer
import java.time.LocalDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.DriverDescriptorSerializer

/** The version of one JDBC driver folder (`driver-descriptor.json`), also one line of the server's driver list. */
class DriverDescriptor(val jsonVersion: String, val dbId: String, val publishedAt: LocalDateTime, val driverVersion: String, val driverSource: DriverSource) {

    /**
     * Every field is required, because 31 sets bits 0 to 4, one per field. A missing publishedAt
     * (bit 2) gives seen 27, and 27 and 31 is 27, so a missing-field error is thrown. The check
     * runs in the first argument, so it fires before any !! can throw.
     */
    constructor(seen: Int, jsonVersion: String?, dbId: String?, publishedAt: LocalDateTime?, driverVersion: String?, driverSource: DriverSource?, marker: SerializationConstructorMarker?) : this(
        jsonVersion.also { if (seen and 31 != 31) throwMissingFieldException(seen, 31, DriverDescriptorSerializer.descriptor) }!!,
        dbId!!, publishedAt!!, driverVersion!!, driverSource!!
    )

    fun dbId(): String = dbId

    /**
     * Returns driverVersion, not jsonVersion.
     */
    fun version(): String = driverVersion

    companion object {
        /**
         * Decoding a DriverSource name other than MANUAL fails in the enum serializer.
         */
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { String.serializer() }, lazy { String.serializer() }, lazy { LocalDateTimeSerializer }, lazy { String.serializer() },
            lazy { EnumSerializer("com.alravia.common.jdbc_driver_descriptor.model.DriverSource", DriverSource.entries.toTypedArray()) })

        fun serializer(): KSerializer<DriverDescriptor> = DriverDescriptorSerializer

        fun cachedSerializers(): Array<Lazy<KSerializer<*>>> = serializers

        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: DriverDescriptor, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeStringElement(descriptor, 0, self.jsonVersion)
            output.encodeStringElement(descriptor, 1, self.dbId)
            output.encodeSerializableElement(descriptor, 2, LocalDateTimeSerializer, self.publishedAt)
            output.encodeStringElement(descriptor, 3, self.driverVersion)
            output.encodeSerializableElement(descriptor, 4, serializers[4].value as KSerializer<DriverSource>, self.driverSource)
        }
    }
}

enum class DriverSource { MANUAL }
