package unnamed

/**
 * Returns a fresh GraphModel on each call, via create() or invoke().
 */
object GraphFactory : () -> GraphModel {
    fun create(): GraphModel {
        return GraphModel()
    }

    override fun invoke(): GraphModel {
        return create()
    }
}
