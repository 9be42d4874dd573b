package unnamed

import java.io.File

/**
 * The kinds of files the file choosers offer.
 */
enum class FileKind(val description: String, val extension: String) {
    PROJECT("Project Files (*.dbs)", "dbs"),
    PROJECT_BACKUP("Project Backups (*.bak)", "bak"),
    CSV("CSV Files (*.csv)", "csv"),
    TEXT("Text Files (*.txt)", "txt"),
    XML("XML Files (*.xml)", "xml"),
    XLS("Excel 97-2003 Files (*.xls)", "xls"),
    XLSX("Excel Files (*.xlsx)", "xlsx"),
    ALL("All Files (*.*)", "*"),
    SQL("SQL Files (*.sql)", "sql"),
    GROOVY("Groovy Files (*.groovy)", "groovy"),
    JSON("JSON Files (*.json)", "json");

    /** The chooser's patterns: "*.dbs". */
    val extensions: List<String>
        get() = listOf("*.$extension")

    companion object {
        @JvmField val TXT = TEXT
        @JvmField val Excel2003 = XLS
        @JvmField val Excel2007 = XLSX

        /**
         * True when the file ends with the extension of one of the kinds.
         */
        @JvmStatic
        fun matches(file: File): Boolean = entries.any { file.name.endsWith("." + it.extension, ignoreCase = true) }
    }
}
