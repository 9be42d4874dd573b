/*
 * Equality key for cached plugin data, pairing a database id with a file stamp.
 */
package unnamed

internal data class CacheKey(private val dbId: String, private val stamp: Long)
