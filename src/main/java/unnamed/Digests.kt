/*
 * Hashes bytes with MD5 or SHA256, and text is hashed as its UTF-8 bytes.
 */
package unnamed

import java.security.MessageDigest

object Digests {

    fun md5OfText(text: String): ByteArray = md5(text.toByteArray(Charsets.UTF_8))

    fun md5(bytes: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(bytes)

    fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA256").digest(bytes)
}
