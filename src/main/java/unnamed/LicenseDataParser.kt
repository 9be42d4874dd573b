package unnamed

import java.util.HashMap

/**
 * Extracts and reconstructs licence fields from a raw licence string.
 *
 * When a `LICENSE_DATA` field is present, its content is decoded
 * and merged with the remaining payload to reconstruct the full field map.
 *
 * The resulting field map is reordered using the canonical [allKeys] ordering
 * to give a deterministic field order.
 */
class LicenseDataParser(
    private val secretKey: String,
    private val requiredKeys: Set<String>,
    private val allKeys: List<String>
) {
    /**
     * Decoder responsible for transforming the obfuscated `LICENSE_DATA`
     * section into the structured field map; built when a key first carries that section.
     */
    private val decoder by lazy { LicenseDataDecoder(secretKey) }

    /**
     * Parses the raw licence string into a canonical field map.
     *
     * If a `LICENSE_DATA` field is present, it is decoded and its
     * contents are merged into the field map before ordering is applied.
     *
     * @param licenseString The entire licence key text.
     * @return An ordered map containing all fields present in the licence.
     */
    fun parse(licenseString: String): Map<String, String> {
        // Plain fields go in first and decoded entries are put last, so a decoded field overwrites
        // a plain field with the same name.
        val fields = HashMap<String, String>()

        val baseFields = PropertiesFormat.parse(licenseString)

        fields.putAll(baseFields)

        // The encoded blob is removed so it appears neither in the result nor in the signed
        // payload.
        baseFields["LICENSE_DATA"]?.let { encoded ->
            fields.remove("LICENSE_DATA")

            val decoded = decoder.decode(encoded)

            fields.putAll(decoded)
        }

        // Result is a LinkedHashMap in allKeys order, with unknown keys appended alphabetically.
        return MapOrdering.orderByKeys(fields, allKeys)
    }
}
