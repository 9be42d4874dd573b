package unnamed

/**
 * Utility class for resolving [RelationCardinality] from a bitmask (integer flags).
 */
object CardinalityResolver {

    /**
     * Resolves the [RelationCardinality] value encoded in the provided bitmask.
     *
     * @param flags bitmask containing cardinality information
     * @return corresponding [RelationCardinality]; defaults to [RelationCardinality.Range]
     */
    @JvmStatic
    fun cardinalityFromFlags(flags: Int): RelationCardinality {
        // Keep only the cardinality bits
        val masked: Int = flags and 0xF000000

        // Each code is compared with the masked value, so a code with bits outside 0xF000000 never
        // matches.
        if (masked == RelationCardinality.ZeroMore.code) {
            return RelationCardinality.ZeroMore
        } else if (masked == RelationCardinality.OneMore.code) {
            return RelationCardinality.OneMore
        } else if (masked == RelationCardinality.ZeroOne.code) {
            return RelationCardinality.ZeroOne
        } else if (masked == RelationCardinality.One.code) {
            return RelationCardinality.One
        } else if (masked == RelationCardinality.Arrow.code) {
            return RelationCardinality.Arrow
        }

        // Fallback to Range if flags are unknown
        return RelationCardinality.Range
    }
}
