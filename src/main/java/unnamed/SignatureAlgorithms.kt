/*
 * Picks a Signature name for a key: RSA becomes SHA256withRSA, and any other algorithm passes
 * through unchanged.
 */
package unnamed

import java.security.Key

object SignatureAlgorithms {

    fun resolveAlgorithm(key: Key): String {
        val algorithm = key.algorithm
        if (algorithm == "RSA") {
            return "SHA256withRSA"
        }
        return algorithm
    }
}
