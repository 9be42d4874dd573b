package unnamed

/**
 * Decoder of encoded resource lines. This build carries only plain resources (see DevMode) and has
 * no decoder.
 */
object ResourceLineDecoder {
    @JvmStatic
    fun decode(line: String): String = throw UnsupportedOperationException("Encoded resources are not supported; resources must be plain (README.dev)")
}
