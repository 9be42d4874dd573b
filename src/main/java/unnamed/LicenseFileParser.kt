package unnamed

/**
 * Parses and verifies an entire license file.
 *
 * This parser performs:
 * 1. Signature verification over the *entire file* (excluding the SIGNATURE line)
 * 2. Field-based parsing into a [License] instance
 * 3. Delegation to the provider-specific parser based on detected license type
 *
 * @property signatureChecker Used to verify the file-level signature
 * @property payProGlobalParser Parser for PayPro Global licenses
 * @property twoCheckoutParser Parser for 2Checkout licenses
 * @property manualLicenseParser Parser for manually generated licenses
 */
class LicenseFileParser(
    private val signatureChecker: ResourceSource,
    private val payProGlobalParser: ConfigSource,
    private val twoCheckoutParser: LicenseRules,
    private val manualLicenseParser: LicenseValidator,
) {
    /**
     * Parses a full license file and returns a corresponding [License] instance.
     *
     * Steps:
     * - Verifies the file signature using [ResourceSource]
     * - Converts the file into a field map using [PropertiesFormat]
     * - Detects license provider via [LicenseTypeDetector]
     * - Delegates to provider-specific parser
     *
     * @param licenseFile Raw contents of the license file
     * @return A [License] implementation
     * @throws IllegalArgumentException if signature verification fails
     */
    fun parse(licenseFile: String): License {
        // 1. Verify signature before any parsing of values
        verifySignature(licenseFile)

        // 2. Convert the file to a props map
        val values = PropertiesFormat.parse(licenseFile)

        // 3. Detect what source the license string came from
        val source: LicenseSource = LicenseTypeDetector.detect(values)

        // 4. Delegate to appropriate parser
        return when (source) {
            // values still contains the SIGNATURE entry and was parsed from the verified text.
            LicenseSource.PAYPRO_GLOBAL ->
                payProGlobalParser.parse(values)

            LicenseSource.TWO_CHECKOUT ->
                twoCheckoutParser.parse(values)

            LicenseSource.GENERATED_MANUALLY ->
                manualLicenseParser.parse(values)
        }
    }

    /**
     * Verifies the file signature.
     *
     * Process:
     * - Strip the `SIGNATURE=` line from the file
     * - Verify using [ResourceSource]
     * - Throw if verification fails
     *
     * @param licenseFile Raw file contents
     * @throws IllegalArgumentException if the signature is missing or invalid
     */
    private fun verifySignature(licenseFile: String) {
        fun trimDataLine(line: String): String = line.trim()

        fun isDataLine(line: String): Boolean {
            return line.isNotEmpty()
                && !line.startsWith("#")
                && !line.startsWith("SIGNATURE=")
        }

        // The signed text is the trimmed, non-blank, non-comment lines in file order, joined by
        // "\n" with no trailing newline. This is not PropertiesFormat.serialize output: order and
        // repeated keys are kept, and lines without "=" are still signed.
        val dataBlock =
            licenseFile
                .lineSequence()
                .map(::trimDataLine)
                .filter(::isDataLine)
                .joinToString("\n")

        fun trimSignatureLine(line: String): String = line.trim()

        fun isSignatureLine(line: String): Boolean = line.startsWith("SIGNATURE=")

        fun stripSignaturePrefix(line: String): String = line.removePrefix("SIGNATURE=")

        // Only the first SIGNATURE= line is used, but every such line is left out of dataBlock. A
        // file with no such line throws.
        val signature =
            licenseFile
                .lineSequence()
                .map(::trimSignatureLine)
                .filter(::isSignatureLine)
                .map(::stripSignaturePrefix)
                .firstOrNull()
                ?: throw IllegalArgumentException("missing signature")

        // Comments, blank lines and indentation can change without breaking the signature.
        // Reordering or editing any data line breaks it.
        if (!signatureChecker.verify(dataBlock, signature)) {
            throw IllegalArgumentException("invalid license signature")
        }
    }
}
