package unnamed

object ColumnNames {

    @JvmStatic
    fun columnName(columnIndex: Int): String {
        val columnName = StringBuilder()
        var columnIndex = columnIndex
        do {
            // Base-35 digits counted from 'A', most significant first. Index 0 gives "A" and index
            // 35 gives "BA".
            columnName.insert(0, 'A' + columnIndex % 35)
            columnIndex /= 35
        } while (columnIndex > 0)
        return columnName.toString()
    }
}
