/*
 * The constructor is private, and serializer() returns StreamOptionsSerializer.
 */
package unnamed

import kotlinx.serialization.KSerializer

class SerializerCompanion private constructor() {  fun serializer(): KSerializer<*> {
        return StreamOptionsSerializer
}
}
