package unnamed

/**
 * Returns a fresh FileModel on each call, via create() or invoke().
 */
object FileFactory : () -> FileModel {
    fun create(): FileModel {
        return FileModel()
    }

    override fun invoke(): FileModel {
        return create()
    }
}
