package unnamed

/**
 * Returns a fresh XmlModel on each call, via create() or invoke().
 */
object XmlFactory : () -> XmlModel {
    fun create(): XmlModel {
        return XmlModel()
    }

    override fun invoke(): XmlModel {
        return create()
    }
}
