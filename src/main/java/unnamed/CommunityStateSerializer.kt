/*
 * Converts CommunityState to and from a one-element structure whose only element,
 * startTimestampUtc, is a LocalDateTime handled by LocalDateTimeSerializer. Encoding wraps the
 * type's writeSelf between beginStructure and endStructure. Decoding collects the element into a
 * local and only then constructs the state, passing it as startTimestamp.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package unnamed

import LocalDateTimeSerializer
import com.alravia.dbschema.sys.licensing.states.CommunityState
import java.time.LocalDateTime
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * A [kotlinx.serialization.KSerializer] for [CommunityState].
 */
public object CommunityStateSerializer : GeneratedSerializer<CommunityState> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("CommunityState", this, 1).apply {
      // Passing false marks the element as required, not optional.
      addElement("startTimestampUtc", false)
    }

    public override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: CommunityState) {
      val compositeEncoder = encoder.beginStructure(descriptor)
      CommunityState.writeSelf(value, compositeEncoder, descriptor)
      compositeEncoder.endStructure(descriptor)
    }

    public override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): CommunityState {
      var compositeDecoder = decoder.beginStructure(descriptor)
      var startTimestampUtc: LocalDateTime? = null
      run  {
        // Formats that decode sequentially yield elements in descriptor order, so index 0 is read
        // directly. Other formats report each index and are read in a loop until -1.
        if (compositeDecoder.decodeSequentially()) {
          startTimestampUtc = compositeDecoder.decodeSerializableElement(descriptor, 0, LocalDateTimeSerializer, startTimestampUtc)
        } else  {
          var flag = true
          while (flag) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
              -1 -> flag = false
              0 ->                               {
                startTimestampUtc = compositeDecoder.decodeSerializableElement(descriptor, 0, LocalDateTimeSerializer, startTimestampUtc)
}
              else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
          }
        }
      }
      compositeDecoder.endStructure(descriptor)
      // If the input never supplied index 0, the local is still null and !! throws here rather
      // than building a state without a timestamp.
      return CommunityState(startTimestamp = startTimestampUtc!!)
    }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
      return arrayOf(LocalDateTimeSerializer)
    }
}
