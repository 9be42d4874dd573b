package unnamed

/**
 * Use when a text output is built from several threads.
 */
class SyncTextBuilder {
    private val buffer = StringBuilder()
    /**
     * Every read and write of buffer goes through this lock, so toString never sees a partly done
     * append.
     */
    private val lock = Any()

    fun append(s: String): SyncTextBuilder {
        synchronized(lock) {
            buffer.append(s)
        }
        return this
    }

    override fun toString(): String {
        synchronized(lock) {
            return buffer.toString()
        }
    }
}
