package unnamed

/**
 * Returns a fresh LedgerModel on each call, via create() or invoke().
 */
object LedgerFactory : () -> LedgerModel {
    fun create(): LedgerModel {
        return LedgerModel()
    }

    override fun invoke(): LedgerModel {
        return create()
    }
}
