package unnamed

/** A named set of CSV settings offered to the user. */
data class CsvPreset(val name: String, val format: CsvFormat)
