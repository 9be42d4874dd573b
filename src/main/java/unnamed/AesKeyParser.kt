/*
 * Turns a string of the form Aes256/<url-safe Base64 bytes> into an AES SecretKey.
 */
package unnamed

import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AesKeyParser {

    fun parseKey(serialized: String): SecretKey {
        val parts = serialized.split("/")
        // Input with more or fewer than one slash fails here.
        require(parts.size == 2)
        require(parts[0] == "Aes256")
        val raw = Base64Codec.decode(parts[1])
        return SecretKeySpec(raw, "AES")
    }
}
