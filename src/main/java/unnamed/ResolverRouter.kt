/*
 * Routes each license payload by its content: any line starting with ID= goes to LicenseParser,
 * and everything else goes to LicenseFileParser.
 */
package unnamed

class ResolverRouter(
    private val idResolver: LicenseParser,
    private val fallbackResolver: LicenseFileParser
) {

    fun resolve(licensePayload: String): License {
        return if (hasIdLine(licensePayload)) {
            idResolver.parse(licensePayload)
        } else {
            fallbackResolver.parse(licensePayload)
        }
    }

    /**
     * The match is case-sensitive and must start the line, so " ID=" or "id=" does not count.
     */
    private fun hasIdLine(payload: String): Boolean = payload.lineSequence().any { it.startsWith("ID=") }
}
