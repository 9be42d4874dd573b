package unnamed

/**
 * Returns a fresh WideColumnModel on each call, via create() or invoke().
 */
object WideColumnFactory : () -> WideColumnModel {
    fun create(): WideColumnModel {
        return WideColumnModel()
    }

    override fun invoke(): WideColumnModel {
        return create()
    }
}
