package unnamed

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.TreeMap

/**
 * Parses and validates the licence key format
 *
 *
 * This parser:
 *
 *  1. Decodes LICENSE_DATA (if required)
 *  1. Builds a map of all fields
 *  1. Orders keys canonically
 *  1. Verifies the signature
 *  1. Constructs the appropriate [License] implementation
 *
 * @param publicKey Public key used for signature verification
 * @param secretKey Secret key used to decrypt LICENSE_DATA
 */
class LicenseParser(
    private val publicKey: String,
    secretKey: String
) {
    /**
     * Signature verifier using the provided public key.
     */
    private val signatureVerifier: SignatureVerifier by lazy {
        SignatureVerifier(publicKey)
    }

    /**
     * Parser responsible for field extraction, decoding, and canonical key
     * ordering.
     */
    private val licenseDataParser: LicenseDataParser =
        LicenseDataParser(
            secretKey,
            LicenseConstants.requiredKeys,
            LicenseConstants.allKeys
        )

    /**
     * Parses the given license key string and returns a typed [License].
     *
     * This method supports both:
     *   - floating licences (multi-seat)
     *   - regular single-seat licences
     *
     * @param licenseKey The full license key string.
     * @return A concrete implementation of [License].
     * @throws IllegalArgumentException if required fields are missing or
     *         invalid, or if the signature does not verify.
     */
    fun parse(licenseKey: String): License {
        // The map already has any LICENSE_DATA decoded and merged in, so the signature check below
        // covers the decoded fields, not the encoded blob.
        val values = licenseDataParser.parse(licenseKey)
        val signature = values["SIGNATURE"]
            ?: throw IllegalArgumentException("Missing signature")

        // Verification runs before any value is converted, so a tampered key fails with the
        // signature error rather than a parse error on a forged field.
        verifySignature(values, signature)

        val licenseId = requireField(values, "ID")
        val validUntilDate = LocalDate.parse(
            requireField(values, "VALID_UNTIL_DATE"),
            LicenseConstants.dateFormatter
        )
        // toBooleanStrict accepts exactly "true" or "false"; any other text, including "TRUE",
        // throws IllegalArgumentException.
        val isAutoRenewal =
            requireField(values, "IS_AUTO_RENEWAL").toBooleanStrict()
        val isPerpetual =
            requireField(values, "IS_PERPETUAL").toBooleanStrict()
        // valueOf needs the exact, case-sensitive constant name and throws
        // IllegalArgumentException for anything else.
        val agreementType = LicenseType.valueOf(
            requireField(values, "AGREEMENT_TYPE")
        )
        val source = ActivationType.valueOf(
            requireField(values, "SOURCE")
        )
        val customerEmail =
            requireField(values, "CUSTOMER_EMAIL")
        val gateway = LicenseSourceLegacy.valueOf(
            requireField(values, "GATEWAY")
        )
        val orderId = requireField(values, "ORDER_ID")
        val subscriptionId =
            requireField(values, "SUBSCRIPTION_ID")
        val issuedAtUtc = LocalDateTime.parse(
            requireField(values, "ISSUED_AT_UTC"),
            LicenseConstants.dateTimeFormatter
        )
        val isFloating =
            requireField(values, "IS_FLOATING").toBooleanStrict()

        // IS_FLOATING decides which count is required: QUANTITY for floating keys, SEAT_NUMBER
        // otherwise. The other count is never read and may be absent.
        return if (isFloating) {
            // toInt throws NumberFormatException, a subclass of IllegalArgumentException, so a
            // non-numeric count matches the documented failure type.
            FloatingLicenseKey(
                licenseId,
                validUntilDate,
                isAutoRenewal,
                isPerpetual,
                agreementType,
                source,
                customerEmail,
                gateway,
                orderId,
                subscriptionId,
                issuedAtUtc,
                requireField(values, "QUANTITY").toInt()
            )
        } else {
            RegularLicenseKey(
                licenseId,
                validUntilDate,
                isAutoRenewal,
                isPerpetual,
                agreementType,
                source,
                customerEmail,
                gateway,
                orderId,
                subscriptionId,
                issuedAtUtc,
                requireField(values, "SEAT_NUMBER").toInt()
            )
        }
    }

    /**
     * Verifies the licence signature against the "stable" signing form.
     *
     * The signature is verified over the *extracted logical fields*, sorted
     * by key, not the raw license string.
     *
     * @param values All extracted license fields
     * @param signature The signature value from the license
     */
    private fun verifySignature(
        values: Map<String, String>,
        signature: String
    ) {
        // TreeMap re-sorts keys alphabetically, dropping the allKeys order, so the signed text
        // starts with AGREEMENT_TYPE and changing allKeys cannot change what is signed.
        val signedValues = TreeMap(values)

        // The signature cannot cover itself. Removing it from the copy leaves the caller's map
        // unchanged.
        signedValues.remove("SIGNATURE")

        val signedPayload = PropertiesFormat.serialize(signedValues)

        if (!signatureVerifier.verify(signedPayload, signature)) {
            throw IllegalArgumentException("invalid license signature")
        }
    }

    /**
     * Only absence throws; an empty value is returned as an empty string.
     */
    private fun requireField(
        values: Map<String, String>,
        field: String
    ): String = values[field] ?: throw IllegalArgumentException("missing required field [$field]")
}
