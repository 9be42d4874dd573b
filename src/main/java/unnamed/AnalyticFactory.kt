/*
 * Returns a fresh AnalyticModel on each call, via create() or invoke().
 */
package unnamed

object AnalyticFactory : () -> AnalyticModel {
    fun create(): AnalyticModel {
        return AnalyticModel()
    }

    override fun invoke(): AnalyticModel {
        return create()
    }
}
