/*
 * Serializes LocalDateTime as its ISO-8601 text, so any format stores a plain string, and parses
 * that string back when decoding.
 */
import java.time.LocalDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LocalDateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        // toString drops seconds when seconds and nanos are zero, leaving a minutes-only form that
        // parse still accepts.
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): LocalDateTime {
        // Text not in ISO local date-time form makes parse throw DateTimeParseException.
        return LocalDateTime.parse(decoder.decodeString())
    }
}
