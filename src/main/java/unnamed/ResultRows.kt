package unnamed

/** The rows of a grid by their id (their place in the rows read), each as bytes of its values. */
interface ResultRows {
    /** Where the row of the id shows in the grid, -1 when it doesn't. */
    fun positionOf(row: Int): Int

    fun getRows(): List<ByteArray>
}
