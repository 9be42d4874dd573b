package unnamed

/**
 * Returns a fresh StreamingModel on each call, via create() or invoke().
 */
object StreamingFactory : () -> StreamingModel {
    fun create(): StreamingModel {
        return StreamingModel()
    }

    override fun invoke(): StreamingModel {
        return create()
    }
}
