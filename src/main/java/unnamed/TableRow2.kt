package unnamed

/** One cell of the data browser: the index of its row and of its column in the result. */
class TableRow2(private val row: Int, private val column: Int) {
    fun row(): Int = row

    fun column(): Int = column
}
