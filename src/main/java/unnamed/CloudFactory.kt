package unnamed

/**
 * Returns a fresh CloudModel on each call, via create() or invoke().
 */
object CloudFactory : () -> CloudModel {
    fun create(): CloudModel {
        return CloudModel()
    }

    override fun invoke(): CloudModel {
        return create()
    }
}
