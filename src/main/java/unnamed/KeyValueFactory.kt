package unnamed

/**
 * Returns a fresh KeyValueModel on each call, via create() or invoke().
 */
object KeyValueFactory : () -> KeyValueModel {
    fun create(): KeyValueModel {
        return KeyValueModel()
    }

    override fun invoke(): KeyValueModel {
        return create()
    }
}
