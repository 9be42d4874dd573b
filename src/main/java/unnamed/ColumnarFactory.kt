package unnamed

/**
 * Returns a fresh ColumnarModel on each call, via create() or invoke().
 */
object ColumnarFactory : () -> ColumnarModel {
    fun create(): ColumnarModel {
        return ColumnarModel()
    }

    override fun invoke(): ColumnarModel {
        return create()
    }
}
