/*
 * Encrypts text by XORing its UTF-8 bytes with a repeating key and wrapping the result in Base64;
 * decrypt undoes both steps with the same key.
 */
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

class XorCipher(private val key: ByteArray) {

    @OptIn(ExperimentalEncodingApi::class)
    fun encrypt(s: String): String {
        require(key.isNotEmpty()) { "Key must be non-empty" }
        val data = s.toByteArray(Charsets.UTF_8)
        val out = ByteArray(data.size)
        for (i in data.indices) {
            // The key repeats cyclically: with a 3-byte key, data index 3 uses key[0] again.
            out[i] = (data[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return Base64.encode(out)
    }

    @OptIn(ExperimentalEncodingApi::class)
    fun decrypt(s: String?): String? {
        if (s == null) return null
        val data = Base64.decode(s)
        val out = ByteArray(data.size)
        for (i in data.indices) {
            // XOR with the same key byte restores the original byte, so this reverses encrypt.
            out[i] = (data[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return String(out, Charsets.UTF_8)
    }
}
