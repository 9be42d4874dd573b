package unnamed

/**
 * What a data search looks for and where: the text, how it matches (case, regular expression, whole
 * word), which kinds of columns it reads, the schemas and table names it goes through, and the most
 * rows it shows of a table.
 */
data class ExportOptions(
    val searchText: String,
    val schemaFilter: Collection<String>? = null,
    val tableFilter: String? = null,
    /** Case-sensitive. */
    val matchCase: Boolean = false,
    val regex: Boolean = false,
    val wholeWord: Boolean = false,
    val includeText: Boolean = true,
    val includeNumeric: Boolean = false,
    val includeBlobs: Boolean = false,
    val limit: Int = 100
)
