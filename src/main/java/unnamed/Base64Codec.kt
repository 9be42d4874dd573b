/*
 * Shared URL-safe Base64 codec; encoding drops padding, and decoding accepts input with or without
 * it.
 */
package unnamed

import java.util.Base64

object Base64Codec {

    private val encoder = Base64.getUrlEncoder().withoutPadding()
    private val decoder = Base64.getUrlDecoder()

    fun encode(bytes: ByteArray): String = encoder.encodeToString(bytes)

    fun decode(text: String): ByteArray = decoder.decode(text)
}
