package unnamed

/**
 * Cannot be instantiated from outside, and its companion object holds no members.
 */
class StaticHelpers private constructor() {
    companion object
}
