package unnamed

/**
 * Returns a fresh SpatialModel on each call, via create() or invoke().
 */
object SpatialFactory : () -> SpatialModel {
    fun create(): SpatialModel {
        return SpatialModel()
    }

    override fun invoke(): SpatialModel {
        return create()
    }
}
