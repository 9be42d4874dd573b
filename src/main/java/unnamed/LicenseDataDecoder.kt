package unnamed

import java.io.ByteArrayOutputStream
import java.util.zip.InflaterOutputStream

/**
 * Decodes an obfuscated `LICENSE_DATA` field.
 *
 * Pipeline:
 * 1. Base64 decode
 * 2. XOR with the secret key
 * 3. Inflate the decrypted Deflate payload
 * 4. Parse the recovered property lines into a field map
 *
 * @param secretKey The secret key from which the XOR key is decoded
 */
class LicenseDataDecoder(
    secretKey: String
) {
    /** Decoded XOR key (bytes) derived from the secret key. */
    private val key: ByteArray

    init {
        // An empty key would make the modulo in xor divide by zero.
        require(secretKey.isNotEmpty()) {
            "secret key cannot be empty"
        }

        key = Base64Codec.decode(secretKey)
    }

    /**
     * Decodes a Base64 encoded `LICENSE_DATA` string.
     *
     * @param base64Data The encoded licence data segment
     * @return A map of decoded fields
     */
    fun decode(base64Data: String): Map<String, String> {
        // The steps undo the encoding in reverse order, so the order of Base64, XOR and inflate
        // must not change.
        val encrypted = Base64Codec.decode(base64Data)
        val xored = xor(encrypted)
        val output =
            ByteArrayOutputStream()

        // Closing the stream finishes inflation and flushes the remaining output, so output is
        // read only after use returns. Malformed compressed data throws an IOException here.
        InflaterOutputStream(output).use { inflater ->
            inflater.write(xored)
        }

        val inflated = output.toString(Charsets.UTF_8)

        return PropertiesFormat.parse(inflated)
    }

    /**
     * Applies a repeating XOR cipher using [key].
     *
     * @param data Encrypted input bytes
     * @return The XOR-decoded output
     */
    private fun xor(
        data: ByteArray
    ): ByteArray {
        val result =
            ByteArray(data.size)

        // The key repeats: with a 4-byte key, index 4 uses key[0] again. XOR is its own inverse,
        // so the same routine also encrypts.
        for (i in data.indices) {
            val keyByte =
                key[i % key.size]

            result[i] =
                (data[i].toInt() xor keyByte.toInt())
                    .toByte()
        }

        return result
    }
}
