package unnamed

/**
 * Returns a fresh TimeSeriesModel on each call, via create() or invoke().
 */
object TimeSeriesFactory : () -> TimeSeriesModel {
    fun create(): TimeSeriesModel {
        return TimeSeriesModel()
    }

    override fun invoke(): TimeSeriesModel {
        return create()
    }
}
