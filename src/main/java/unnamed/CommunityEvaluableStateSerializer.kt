/*
 * Converts CommunityEvaluableState to and from kotlinx.serialization formats as a structure with
 * no elements. Encoding opens a structure, lets the type's own writeSelf fill it and closes it.
 * Decoding only checks that no element arrives and then builds a fresh instance, so nothing read
 * from the input reaches the result.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package unnamed

import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState

/**
 * A [kotlinx.serialization.KSerializer] for [CommunityEvaluableState].
 */
public object CommunityEvaluableStateSerializer : kotlinx.serialization.internal.GeneratedSerializer<CommunityEvaluableState> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("CommunityEvaluableState", this, 0)
    public override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: CommunityEvaluableState) {
      val compositeEncoder = encoder.beginStructure(descriptor)
      CommunityEvaluableState.writeSelf(value, compositeEncoder, descriptor)
      compositeEncoder.endStructure(descriptor)
    }

    public override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): CommunityEvaluableState {
      var compositeDecoder = decoder.beginStructure(descriptor)
      // Sequential formats need nothing read here. Otherwise the loop runs until
      // decodeElementIndex returns -1 (done), and any other index is rejected because the
      // descriptor declares no elements.
      run   {
        if (compositeDecoder.decodeSequentially()) {
        } else   {
          var flag = true
          while (flag) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
              -1 -> flag = false
              else -> 	throw kotlinx.serialization.UnknownFieldException(index)
            }
          }
        }
}
      compositeDecoder.endStructure(descriptor)
      return CommunityEvaluableState()
    }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
      return emptyArray()
    }
}
