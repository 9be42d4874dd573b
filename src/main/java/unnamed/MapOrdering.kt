package unnamed

import java.util.LinkedHashMap
import java.util.TreeMap

/**
 * Utility for producing a stable, canonical ordering over a field map.
 *
 * Ordering behaviour:
 * 1. Fields listed in [keys] are output first, in the order of [keys].
 * 2. Any remaining fields (not included in [keys]) are appended in
 *    lexicographic order using a [TreeMap].
 *
 * This method guarantees deterministic ordering.
 */
object MapOrdering {
    /**
     * Orders the given entries by explicit key list followed by lexical order.
     *
     * @param values
     *    The unordered field values
     * @param keys An explicit list of keys in the order they should appear.
     *
     * @return An ordered [LinkedHashMap] containing all fields of the input.
     */
    fun orderByKeys(values: Map<String, String>, keys: List<String>): Map<String, String> {
        val ordered = LinkedHashMap<String, String>()

        // Listed keys missing from values are skipped, not added as empty.
        for (key in keys) {
            val value = values[key] ?: continue
            ordered[key] = value
        }

        // Leftover keys are sorted by natural string order, so the output stays the same whatever
        // map type is passed in.
        val remaining =
            TreeMap(values)

        for ((key, value) in remaining) {
            // Keys already placed from the list are skipped, so each key appears once.
            if (ordered.containsKey(key)) continue

            ordered[key] = value
        }

        return ordered
    }
}
