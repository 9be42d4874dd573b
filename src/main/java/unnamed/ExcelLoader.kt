/*
 * Reads one sheet of a spreadsheet workbook and passes each row to every registered consumer as an
 * ordered map from column name to cell value. It can also list the workbook's sheet names. Both
 * paths open the workbook through openWorkbook, which picks the format from the file name. A
 * header row, when used, supplies the column names, and letter names fill its gaps and replace its
 * duplicates; other columns get letter names. Numbers become Double, booleans stay Boolean, blank
 * cells are left out and anything else is read as text.
 */
package unnamed

import com.alravia.dbschema.loader.engine.AbstractLoader
import java.io.File
import java.io.FileInputStream
import kotlin.math.max
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class ExcelLoader(
    private val file: File,
    private val firstLineHeader: Boolean,
    private val sheetIndex: Int
) : AbstractLoader() {
    /**
     * Sheet names are listed in workbook order, so list position matches the sheetIndex that parse
     * expects.
     */
    fun getSheetNames(): List<String> {
        FileInputStream(file).use { fileStream ->
            val workbook = this.openWorkbook(fileStream)
            val names = ArrayList<String>()
            for (i in 0..<workbook.getNumberOfSheets()) {
                val sheetName = workbook.getSheetName(i)
                names.add(sheetName)
            }
            return names
        }
    }

    private fun openWorkbook(fileStream: FileInputStream): Workbook {
        // Names ending in "xls", in any letter case, open as a binary workbook, and every other
        // name as an XSSF workbook.
        return if (file.name.endsWith("xls", ignoreCase = true)) HSSFWorkbook(fileStream) else XSSFWorkbook(fileStream)
    }

    override fun parse() {
        FileInputStream(file).use { fileStream ->
            val workbook = this.openWorkbook(fileStream)

            // A negative index is clamped to 0, so -3 reads the first sheet.
            val sheetIdx = max(0.0, sheetIndex.toDouble()).toInt()

            if (sheetIdx >= workbook.getNumberOfSheets()) {
                throw IllegalArgumentException("Invalid sheet number $sheetIdx")
            }

            val sheet = workbook.getSheetAt(sheetIdx)
            var headerRow = true
            val headerStrings: MutableList<String?> = ArrayList<String?>()
            val recordMap: MutableMap<String?, Any?> = LinkedHashMap<String?, Any?>()

            // Only rows and cells that the sheet iterator yields are visited, so the first row it
            // yields is the one treated as the header.
            for (row in sheet) {
                if (this.reachedMaxProcessingTime()) {
                    break
                }

                for (cell in row) {
                    val index = cell.getColumnIndex()
                    if (this.firstLineHeader && headerRow) {
                        var cellValue: String? = ColumnNames.columnName(index)
                        if (cell.getCellType() == CellType.STRING) {
                            val str: String? = cell.getStringCellValue()
                            // Blank or repeated header text falls back to the letter name, so a
                            // second "Name" cell at index 4 becomes "E".
                            if (!str.isNullOrBlank() && !headerStrings.contains(str)) {
                                cellValue = str
                            }
                        }
                        // Header cells the iterator skips leave gaps that are filled with letter
                        // names, which keeps list position equal to column index. Header cells at
                        // indexes 0 and 3 give "B" and "C" for indexes 1 and 2.
                        while (headerStrings.size < index) {
                            headerStrings.add(ColumnNames.columnName(headerStrings.size))
                        }
                        headerStrings.add(cellValue)
                    } else {
                        // Columns to the right of the header row fall back to their letter name.
                        val colName =
                            if (index < headerStrings.size) headerStrings[index] else ColumnNames.columnName(index)
                        // A formula cell is typed by its cached result, so a formula that yields a
                        // number is stored as a Double.
                        when (if (cell.getCellType() == CellType.FORMULA) cell.getCachedFormulaResultType() else cell.getCellType()) {
                            CellType.NUMERIC -> recordMap.put(
                                colName,
                                java.lang.Double.valueOf(cell.getNumericCellValue())
                            )

                            CellType.BOOLEAN -> recordMap.put(
                                colName,
                                cell.getBooleanCellValue()
                            )

                            CellType.BLANK -> {}
                            else -> recordMap.put(colName, cell.getStringCellValue())
                        }
                    }
                }

                // The header row only fills headerStrings and is never sent to consumers.
                if (!headerRow || !this.firstLineHeader) {
                    for (consumer in consumers) {
                        consumer.consumeRecord(recordMap)
                    }
                }

                // One map is reused for every row and emptied here, so consumers receive the same
                // instance each time.
                recordMap.clear()
                headerRow = false
            }
        }
    }

    override fun firstLineIsHeader(): Boolean {
        return this.firstLineHeader
    }
}
