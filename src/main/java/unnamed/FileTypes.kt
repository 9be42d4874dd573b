/*
 * Holds static helpers for file names: a glob pattern built from an extension, a check for a dot
 * in a file's name, and a FileType picked from a name's ending.
 */
package unnamed

import java.io.File

class FileTypes private constructor() {
    companion object {
        /**
         * Delegates to the private instance helper, so a caller must already hold a FileTypes
         * instance.
         */
        fun toWildcard(fileTypes: FileTypes, extension: String): String {
            return fileTypes.extensionWildcard(extension)
        }

        @JvmStatic
        fun hasExtension(file: File): Boolean {
            val fileName = file.getName()
            // A dot anywhere counts, so "v1.2" and ".profile" both return true.
            return fileName.contains('.')
        }

        /**
         * Endings are compared case-insensitively and without a leading dot, so "report_CSV" gives
         * CSV. A null name or an unmatched ending gives TXT.
         */
        fun fromFileName(name: String?): FileType {
            return if (name == null) {
                FileType.TXT
            } else if (name.endsWith("xlsx", ignoreCase = true)) {
                FileType.Excel2007
            } else if (name.endsWith("xls", ignoreCase = true)) {
                FileType.Excel2003
            } else if (name.endsWith("xml", ignoreCase = true)) {
                FileType.XML
            } else if (name.endsWith("json", ignoreCase = true)) {
                FileType.JSON
            } else if (name.endsWith("csv", ignoreCase = true)) {
                FileType.CSV
            } else if (name.endsWith("txt", ignoreCase = true)) {
                FileType.TXT
            } else if (name.endsWith("sql", ignoreCase = true)) {
                FileType.SQL
            } else {
                FileType.TXT
            }
        }
    }

    private fun extensionWildcard(extension: String): String {
        // "*" becomes "*.*" and "sql" becomes "*.sql".
        return if ("*" == extension) "*.*" else "*.$extension"
    }
}
