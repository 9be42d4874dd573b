package unnamed

/**
 * Returns a fresh TiDbBase on each call, via create() or invoke().
 */
object TiDbFactory : () -> TiDbBase {
    fun create(): TiDbBase {
        return TiDbBase()
    }

    override fun invoke(): TiDbBase {
        return create()
    }
}
