/*
 * Signs a payload with HMAC-SHA256 and returns the tag as unpadded URL-safe Base64.
 */
package unnamed

import javax.crypto.Mac
import javax.crypto.SecretKey

object HmacSigner {

    fun hmacSha256(payload: ByteArray, key: SecretKey): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(key)
        val hash = mac.doFinal(payload)
        return Base64Codec.encode(hash)
    }
}
