package unnamed

/**
 * Returns a fresh EmbeddedModel on each call, via create() or invoke().
 */
object EmbeddedFactory : () -> EmbeddedModel {
    fun create(): EmbeddedModel {
        return EmbeddedModel()
    }

    override fun invoke(): EmbeddedModel {
        return create()
    }
}
