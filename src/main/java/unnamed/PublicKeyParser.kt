/*
 * Parses strings of the form <algorithm>/<url-safe Base64 X.509 key> into a PublicKey, keeping one
 * KeyFactory per algorithm name for reuse across calls.
 */
package unnamed

import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.ConcurrentHashMap

object PublicKeyParser {

    private val keyFactories: MutableMap<String, KeyFactory> = ConcurrentHashMap()

    fun parsePublicKey(serialized: String): PublicKey {
        // The string is split at the first slash only, so any later slashes stay in the encoded
        // part.
        val delimiter = serialized.indexOf('/')
        require(delimiter != -1) { "invalid serialized private key: missing algorithm" }
        val algorithm = serialized.substring(0, delimiter)
        val encoded = serialized.substring(delimiter + 1)
        val decoded = Base64Codec.decode(encoded)
        // An unknown algorithm name makes KeyFactory.getInstance throw, and nothing is cached for
        // it.
        val factory = keyFactories.getOrPut(algorithm) { KeyFactory.getInstance(algorithm) }
        return factory.generatePublic(X509EncodedKeySpec(decoded))
    }
}
