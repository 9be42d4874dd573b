/*
 * Converts ExpiredState to and from a two-element structure: the license key text as a string at
 * index 0 and the state after unregistering at index 1. The serializer for index 1 is taken from
 * ExpiredState's own serializers array, both when decoding and when reporting child serializers,
 * so the two paths agree. Decoding fills two nullable locals in whatever order the format supplies
 * them and builds the state only after endStructure.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package unnamed

import com.alravia.dbschema.sys.licensing.states.ExpiredState
import com.alravia.dbschema.sys.licensing.states.LicenseState
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * A [kotlinx.serialization.KSerializer] for [ExpiredState].
 */
public object ExpiredStateSerializer : GeneratedSerializer<ExpiredState> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ExpiredState", this, 2).apply {
      addElement("licenseKeyText", false)
      addElement("stateAfterUnregister", false)
    }

    public override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: ExpiredState) {
      val compositeEncoder = encoder.beginStructure(descriptor)
      ExpiredState.writeSelf(value, compositeEncoder, descriptor)
      compositeEncoder.endStructure(descriptor)
    }

    public override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): ExpiredState {
      var compositeDecoder = decoder.beginStructure(descriptor)
      var licenseKeyText: String? = null
      var stateAfterUnregister: LicenseState? = null
      val STATIC = ExpiredState
      run  {
        if (compositeDecoder.decodeSequentially()) {
          licenseKeyText = compositeDecoder.decodeStringElement(descriptor, 0)
          stateAfterUnregister = compositeDecoder.decodeSerializableElement(descriptor, 1, STATIC.serializers[1].value, stateAfterUnregister)
        } else  {
          var flag = true
          while (flag) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
              -1 -> flag = false
0 ->                               {
                licenseKeyText = compositeDecoder.decodeStringElement(descriptor, 0)
}
1 ->                               {
                // The local's current value is passed as the previous value, which the format may
                // use if the element appears more than once.
                stateAfterUnregister = compositeDecoder.decodeSerializableElement(descriptor, 1, STATIC.serializers[1].value, stateAfterUnregister)
}
else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
          }
        }
}
      compositeDecoder.endStructure(descriptor)
      // Both elements are required, so if either was absent from the input its local is still null
      // and !! throws. The serial name licenseKeyText maps to the constructor parameter
      // licenseKey.
      return ExpiredState(licenseKey = licenseKeyText!!, stateAfterUnregister = stateAfterUnregister!!)
    }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
      val STATIC = ExpiredState
      return arrayOf(String.serializer(), STATIC.serializers[1].value)
    }
}
