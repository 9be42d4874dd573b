package unnamed

/**
 * Returns a fresh ObjectModel on each call, via create() or invoke().
 */
object ObjectFactory : () -> ObjectModel {
    fun create(): ObjectModel {
        return ObjectModel()
    }

    override fun invoke(): ObjectModel {
        return create()
    }
}
