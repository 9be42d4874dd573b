/*
 * Exposes HeldTypeSerializer as an untyped KSerializer through one accessor.
 */
package unnamed

import kotlinx.serialization.KSerializer

object SerializerHolder {

    fun serializer(): KSerializer<*> = HeldTypeSerializer
}
