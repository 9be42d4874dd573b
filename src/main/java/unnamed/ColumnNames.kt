package unnamed

object ColumnNames {

    @JvmStatic
    fun columnName(columnIndex: Int): String {
        val columnName = StringBuilder()
        var columnIndex = columnIndex + 1
        do {
            // Letters as spreadsheets name columns, most significant first: index 0 gives "A", 25
            // gives "Z" and 26 gives "AA".
            columnIndex--
            columnName.insert(0, 'A' + columnIndex % 26)
            columnIndex /= 26
        } while (columnIndex > 0)
        return columnName.toString()
    }
}
