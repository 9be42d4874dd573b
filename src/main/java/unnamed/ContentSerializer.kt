/*
 * Converts GeminiRequest.Content to and from a two-element structure, role then parts, using
 * kotlinx.serialization encoders and decoders. Writing opens a structure, lets
 * GeminiRequest.Content.writeSelf emit the fields, then closes it. Reading gathers each field,
 * records which ones arrived in a bit mask, and passes the mask and values to a Content
 * constructor. The serializer for the parts list comes from GeminiRequest.Content.getSerializers()
 * at index 1, both when decoding and in childSerializers.
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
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

public object ContentSerializer : GeneratedSerializer<GeminiRequest.Content> {
  /**
   * The order of addElement calls fixes indices 0 (role) and 1 (parts), which read and
   * childSerializers rely on; both elements are added as not optional.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest.Content", this, 2).also {
    it.addElement("role", false)
    it.addElement("parts", false)
  }

  /**
   * beginStructure and endStructure must wrap writeSelf so the format sees a complete object.
   */
  public final fun write(encoder: Encoder, `case`: GeminiRequest.Content) {
    val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
    GeminiRequest.Content.writeSelf(`case`, compositeEncoder, descriptor)
    compositeEncoder.endStructure(descriptor)
  }

  public final fun read(decoder: Decoder): GeminiRequest.Content {
    // The flag drives the index loop, and each bit in bitMask marks one field as decoded: 1 for
    // role, 2 for parts.
    var flag: Boolean = true
    var bitMask: Int = 0
    var role: String? = null
    var parts: List<GeminiRequest.Content.Part>? = null
    val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
    val typeParamsSerializers = GeminiRequest.Content.getSerializers()
    // When the decoder reports sequential mode, both elements are read in descriptor order without
    // asking for indices, and both bits are set.
    if (compositeDecoder.decodeSequentially()) {
      role = compositeDecoder.decodeStringElement(descriptor, 0)
      bitMask = bitMask or 1
      parts =
          compositeDecoder.decodeSerializableElement(descriptor, 1,
          typeParamsSerializers[1].value as DeserializationStrategy<List<GeminiRequest.Content.Part>>, parts)
      bitMask = bitMask or 2
    } else {
      // Elements may arrive in any order. A repeated index overwrites the earlier value, and an
      // index outside 0..1 throws UnknownFieldException.
      while (flag) {
        val index: Int = compositeDecoder.decodeElementIndex(descriptor)
        when (index) {
          CompositeDecoder.DECODE_DONE -> flag = false
          0 -> {
            role = compositeDecoder.decodeStringElement(descriptor, 0)
            bitMask = bitMask or 1
          }
          1 -> {
            parts =
                compositeDecoder.decodeSerializableElement(descriptor, 1,
                typeParamsSerializers[1].value as DeserializationStrategy<List<GeminiRequest.Content.Part>>,
                parts)
            bitMask = bitMask or 2
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    compositeDecoder.endStructure(descriptor)
    // A field that never arrived stays null and its bit stays clear. For example, input holding
    // only parts gives mask 2 with a null role.
    return GeminiRequest.Content(bitMask, role, parts, null)
  }

  public override fun serialize(encoder: Encoder, `case`: GeminiRequest.Content) {
    write(encoder, `case`)
  }

  public override fun deserialize(decoder: Decoder): GeminiRequest.Content {
    return read(decoder)
  }

  /**
   * The array order must match the descriptor's element indices: String for role, then the list
   * serializer for parts.
   */
  public override fun childSerializers(): Array<KSerializer<*>> {
    val typeParamsSerializers = GeminiRequest.Content.getSerializers()
    return arrayOf<KSerializer<*>>(String.serializer(), typeParamsSerializers[1].value)
  }
}
