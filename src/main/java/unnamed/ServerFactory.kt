package unnamed

/**
 * Returns a fresh ServerModel on each call, via create() or invoke().
 */
object ServerFactory : () -> ServerModel {
    fun create(): ServerModel {
        return ServerModel()
    }

    override fun invoke(): ServerModel {
        return create()
    }
}
