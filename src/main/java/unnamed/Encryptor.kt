/*
 * Parses keyText once into a SecretKey, then passes each input's UTF-8 bytes and that key to
 * HmacSigner.hmacSha256.
 */
package unnamed

import javax.crypto.SecretKey

class Encryptor(keyText: String) {
    private val key: SecretKey =
        AesKeyParser.parseKey(keyText)

    fun encrypt(data: String): String {
        return HmacSigner.hmacSha256(
            data.toByteArray(),
            key
        )
    }
}
