/*
 * Activation result holding the session ID found by a successful lookup.
 */
package unnamed

data class SessionSuccess(val sessionId: String) : ActivationResult {
    override fun toString(): String = "Success(sessionId=$sessionId)"
}
