/*
 * Serializes Delta with kotlinx.serialization as a structure of two optional, nullable string
 * elements: role at index 0 and content at index 1. serialize and deserialize only forward to
 * write and read. write opens a structure and passes it to Delta.write, then closes it. read
 * decodes the elements itself, keeps a bitmask of which ones appeared, and passes that mask to the
 * Delta constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent.Delta
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object DeltaSerializer2 : GeneratedSerializer<Delta> {
  /**
   * The element order set here fixes the indices 0 and 1 that read matches on. Both elements are
   * optional, so input may leave out either one.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent.Delta", this, 2).apply {
      addElement("role", isOptional = true)
      addElement("content", isOptional = true)
  }
  
  /**
   * Element serializers are listed in descriptor index order, and both accept null.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
      return arrayOf<KSerializer<*>>(
        String.serializer().nullable,
        String.serializer().nullable
      )
}
  
  fun write(encoder: Encoder, value: Delta) {
      val descriptor = this.descriptor
      // Delta.write runs between beginStructure and endStructure on the same descriptor, so its
      // elements are written inside this structure.
      val output: CompositeEncoder = encoder.beginStructure(descriptor)
      Delta.write(value,output,descriptor)
      output.endStructure(descriptor)
}
  
  fun read(decoder: Decoder): Delta {
      // Bitmask of the elements that were read, with bit 1 for role and bit 2 for content. For
      // example, input with only content leaves seen = 2, and input with both gives seen = 3.
      var seen = 0
      var role: String? = null
      var content: String? = null
      val descriptor = this.descriptor
      val input: CompositeDecoder = decoder.beginStructure(descriptor)
      // A sequential decoder supplies every element in index order, so both are read without
      // asking for indices and both bits are set.
      if (input.decodeSequentially()) {
          role = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), role)
          seen = seen or 1
          content = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), content)
          seen = seen or 2
      } else {
          loop@ while (true) {
              // Indices arrive in input order. A repeated key overwrites the earlier value, and
              // any index other than 0, 1 or DECODE_DONE throws UnknownFieldException.
              when (val index = input.decodeElementIndex(descriptor)) {
                  CompositeDecoder.DECODE_DONE -> break@loop
                  // -1
                  0 -> {
                      role = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), role)
                      seen = seen or 1
                  }
                  1 -> {
                      content = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), content)
                      seen = seen or 2
                  }
                  else -> throw UnknownFieldException(index)
              }
          }
      }
      input.endStructure(descriptor)
      // An element that is missing from the input is passed as null, with its bit clear in seen.
      return Delta(seen, role, content, null)
}
  
  override fun serialize(encoder: Encoder, value: Delta) { write(encoder, value)}
  override fun deserialize(decoder: Decoder): Delta { return read(decoder) }
}
