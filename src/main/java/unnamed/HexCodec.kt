/*
 * Renders bytes as lowercase hex, with two characters per byte in input order.
 */
package unnamed

object HexCodec {

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    fun toHex(bytes: ByteArray): String {
        val out = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking undoes sign extension, so byte -1 becomes 255 and renders as ff.
            val v = bytes[i].toInt() and 0xff
            out[i * 2] = HEX_DIGITS[v ushr 4]
            out[i * 2 + 1] = HEX_DIGITS[v and 0x0f]
        }
        return String(out)
    }
}
