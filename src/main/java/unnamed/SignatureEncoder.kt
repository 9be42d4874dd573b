/*
 * Hashes the parsed licence's SIGNATURE entry with Digests.sha256, then encodes unpadded URL-safe
 * Base64.
 */
package unnamed

import java.util.Base64

object SignatureEncoder {
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    fun computeSignature(licenseId: String): String = Digests.sha256(
        LicenseServices.cache.parse(licenseId)["SIGNATURE"]?.toByteArray()
            ?: throw RuntimeException("this license key is missing the signature")
    ).let(encoder::encodeToString)
}
