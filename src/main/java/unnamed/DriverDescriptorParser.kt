package unnamed

import com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor

/** A DriverDescriptor to and from its JSON text. */
object DriverDescriptorParser {
    fun parse(text: String): DriverDescriptor = HttpClientFactory.json().decodeFromString(DriverDescriptorSerializer, text)

    fun serialize(descriptor: DriverDescriptor): String = HttpClientFactory.json().encodeToString(DriverDescriptorSerializer, descriptor)
}
