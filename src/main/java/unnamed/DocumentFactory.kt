package unnamed

/**
 * Returns a fresh DocumentModel on each call, via create() or invoke().
 */
object DocumentFactory : () -> DocumentModel {
    fun create(): DocumentModel {
        return DocumentModel()
    }

    override fun invoke(): DocumentModel {
        return create()
    }
}
