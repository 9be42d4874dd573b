/*
 * Serializes DriverDescriptor with kotlinx.serialization using five required elements in a fixed
 * order. serialize opens a structure, hands the element writing to DriverDescriptor.writeSelf, and
 * then closes the structure. deserialize reads the elements in one of two ways: in a single pass
 * for formats that decode sequentially, or in a loop driven by element indexes. Either way it
 * records which elements it saw in a bitmask and passes that mask, together with the possibly null
 * values, to the DriverDescriptor constructor. The indexes in the descriptor, in read, in
 * childSerializers and in writeSelf must all agree, because each of them refers to the fields by
 * position alone.
 */
package unnamed

import LocalDateTimeSerializer
import com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor
import com.alravia.common.jdbc_driver_descriptor.model.DriverSource
import java.time.LocalDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object DriverDescriptorSerializer : GeneratedSerializer<DriverDescriptor> {
    /**
     * The element names are given at indexes 0 to 4, and false marks each one as required rather
     * than optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor", this, 5).apply {
            addElement("jsonVersion", false)
            addElement("dbId", false)
            addElement("publishedAt", false)
            addElement("driverVersion", false)
            addElement("driverSource", false)
        }

    fun write(encoder: Encoder, value: DriverDescriptor) {
        val descriptor = descriptor
        // beginStructure and the endStructure call below must be paired so that the format can
        // open and close the object around the elements that writeSelf writes.
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(
            descriptor
        )
        DriverDescriptor.writeSelf(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    fun read(decoder: Decoder): DriverDescriptor {
        val descriptor = descriptor
        // z keeps the index loop running until the decoder returns DECODE_DONE.
        var z = true
        // i is a bitmask of the elements that were decoded: index 0 sets bit 1, index 1 sets 2,
        // index 2 sets 4, index 3 sets 8 and index 4 sets 16.
        var i = 0
        var string: String? = null
        var string2: String? = null

        var localDate: LocalDateTime? = null
        var string3: String? = null
        var driverSource: DriverSource? = null
        val beginStructure: CompositeDecoder = decoder.beginStructure(descriptor)
        // Entry 4 of the cached serializers decodes driverSource, the only element here that is
        // not read as a string or by LocalDateTimeSerializer.
        val lazys = DriverDescriptor.cachedSerializers()
        // When the format decodes sequentially, elements come in descriptor order and none is
        // missing, so each one is read directly by its index.
        if (beginStructure.decodeSequentially()) {
            string = beginStructure.decodeStringElement(descriptor, 0)
            // 31 is 1+2+4+8+16, which marks all five elements as present.
            i = 31
            string2 = beginStructure.decodeStringElement(descriptor, 1)
            localDate = beginStructure.decodeSerializableElement(descriptor, 2, LocalDateTimeSerializer, localDate)
            string3 = beginStructure.decodeStringElement(descriptor, 3)
            driverSource = beginStructure.decodeSerializableElement(descriptor, 4, lazys[4].value, driverSource as Any?) as DriverSource?
        } else {
            // Here elements can arrive in any order or be missing. For example, if only indexes 0
            // and 3 arrive, i ends up as 1|8 = 9.
            while (z) {
                val decodeElementIndex: Int = beginStructure.decodeElementIndex(descriptor)
                // An index outside 0 to 4 throws UnknownFieldException.
                when (decodeElementIndex) {
                    CompositeDecoder.DECODE_DONE -> z = false
                    0 -> {
                        string = beginStructure.decodeStringElement(descriptor, 0)
                        i = i or 1
                    }

                    1 -> {
                        string2 = beginStructure.decodeStringElement(descriptor, 1)
                        i = i or 2
                    }

                    2 -> {
                        // The current value is passed as the previous value for this element.
                        localDate = beginStructure.decodeSerializableElement(descriptor, 2, LocalDateTimeSerializer, localDate)
                        i = i or 4
                    }

                    3 -> {
                        string3 = beginStructure.decodeStringElement(descriptor, 3)
                        i = i or 8
                    }

                    4 -> {
                        driverSource = beginStructure.decodeSerializableElement(descriptor, 4, lazys[4].value, driverSource as Any?) as DriverSource?
                        i = i or 16
                    }

                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        beginStructure.endStructure(descriptor)
        // The mask of seen elements is the first argument, and the last argument is always null
        // here.
        return DriverDescriptor(i, string, string2, localDate, string3, driverSource, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val lazys = DriverDescriptor.cachedSerializers()
        // The order matches the descriptor, and index 2 uses the same LocalDateTimeSerializer that
        // read uses.
        return arrayOf(String.serializer(), String.serializer(), LocalDateTimeSerializer, String.serializer(), lazys[4].value)
    }

    override fun serialize(encoder: Encoder, value: DriverDescriptor): Unit = write(encoder, value)

    override fun deserialize(decoder: Decoder): DriverDescriptor = read(decoder)

}
