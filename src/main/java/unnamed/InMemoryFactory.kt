package unnamed

/**
 * Returns a fresh InMemoryModel on each call, via create() or invoke().
 */
object InMemoryFactory : () -> InMemoryModel {
    fun create(): InMemoryModel {
        return InMemoryModel()
    }

    override fun invoke(): InMemoryModel {
        return create()
    }
}
