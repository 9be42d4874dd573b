package unnamed

class RelationTypeResolver
internal constructor() {

    /**
     * Resolves the [RelationshipType] encoded in the given bit flags; defaults to
     * [RelationshipType.ManyToMany].
     */
    fun relationTypeFromFlags(flags: Int): RelationshipType? {
        // Only bits under 0xF00000 count, just below the cardinality mask, so both fit one int.
        // Never returns null.
        val masked = flags and 0xF00000
        if (masked == RelationshipType.Identifying.code) {
            return RelationshipType.Identifying
        } else if (masked == RelationshipType.NonIdentifying.code) {
            return RelationshipType.NonIdentifying
        } else return RelationshipType.ManyToMany
    }
}
