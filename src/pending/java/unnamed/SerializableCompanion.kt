package unnamed

import kotlinx.serialization.KSerializer

/**
 * Object that hosts serialization adapter.
 */
object SerializableCompanion {

    /** Returns the serializer of [SuccessAppAuthResponse]. */
    fun serializer(): KSerializer<SuccessAppAuthResponse> = SuccessAppAuthResponseSerializer
}
