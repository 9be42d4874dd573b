/*
 * Converts LocalDateTime to and from a single string in one fixed date-time pattern with
 * milliseconds, using the same formatter in both directions.
 */
package unnamed

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LocalDateTimeSerializer2 : KSerializer<LocalDateTime> {

    /**
     * Only three fraction digits are written, so any sub-millisecond part is lost on a round trip.
     */
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(
            "LocalDateTime",
            PrimitiveKind.STRING
        )

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        encoder.encodeString(value.format(formatter))
    }

    override fun deserialize(decoder: Decoder): LocalDateTime {
        // Input must match the pattern exactly, including the space separator; anything else
        // throws DateTimeParseException.
        return LocalDateTime.parse(decoder.decodeString(), formatter)
    }
}
