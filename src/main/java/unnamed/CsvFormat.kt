/*
 * Holds the quote, escape, field separator and record separator for CSV text, plus a fixed catalog
 * of named presets. The presets list keeps the order shown, and getDefaultPreset returns the same
 * STANDARD instance that comes first in it.
 */
package unnamed

data class CsvFormat(
    var quoteChar: Char = '"',
    var escapeChar: Char = '\\',
    var fieldSeparator: Char = ',',
    var recordSeparator: String = "\n"
) {

    companion object {
        private val STANDARD: CsvPreset = CsvPreset("Standard", CsvFormat('"', '\\', ',', "\n"))
        private val EXCEL: CsvPreset = CsvPreset("Excel", CsvFormat('"', '"', ',', "\r\n"))
        private val MYSQL: CsvPreset = CsvPreset("MySQL", CsvFormat('\'', '\\', '\t', "\n"))
        /**
         * Same four settings as EXCEL, just as POSTGRESQL, ORACLE and UNIX match STANDARD; only
         * the preset name tells them apart.
         */
        private val RFC4180: CsvPreset = CsvPreset("RFC4180", CsvFormat('"', '"', ',', "\r\n"))
        private val TDF: CsvPreset = CsvPreset("TDF (Tab Delimited)", CsvFormat('"', '\\', '\t', "\n"))
        private val POSTGRESQL: CsvPreset = CsvPreset("PostgreSQL", CsvFormat('"', '\\', ',', "\n"))
        private val ORACLE: CsvPreset = CsvPreset("Oracle", CsvFormat('"', '\\', ',', "\n"))
        private val UNIX: CsvPreset = CsvPreset("Unix", CsvFormat('"', '\\', ',', "\n"))
        private val EUROPEAN: CsvPreset = CsvPreset("European (Semicolon)", CsvFormat('"', '\\', ';', "\n"))
        private val PIPE: CsvPreset = CsvPreset("Pipe (|)", CsvFormat('"', '\\', '|', "\n"))

        private val PRESET_LIST: List<CsvPreset> = listOf(
            STANDARD, EXCEL, MYSQL, RFC4180, TDF, POSTGRESQL, ORACLE, UNIX, EUROPEAN, PIPE
        )

        fun getDefaultPreset(): CsvPreset {
            return STANDARD
        }

        val presets: List<CsvPreset>
            get() = PRESET_LIST
    }

}
