package unnamed

/**
 * Returns a fresh SearchModel on each call, via create() or invoke().
 */
object SearchFactory : () -> SearchModel {
    fun create(): SearchModel {
        return SearchModel()
    }

    override fun invoke(): SearchModel {
        return create()
    }
}
