/*
 * Joins key text and tag with a colon, hashes with Digests.md5OfText, hex-encodes, keeps the last
 * five characters.
 */
package unnamed

class LicenseCodeGenerator {

    fun computeShortHash(licenseKeyText: String, tag: String): String =
        "$licenseKeyText:$tag".let(Digests::md5OfText).let(HexCodec::toHex).takeLast(5)
}
