/*
 * Writes a header of the column names and then one line per row to the request's file. XML goes
 * through a StAX stream writer, either Excel format through a one-sheet POI workbook, and the
 * three CSV formats as delimited text with the format's separator.
 */
package unnamed

import de.siegmar.fastcsv.writer.CsvWriter
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.File
import javax.xml.stream.XMLOutputFactory

/** Rows to save in a file of a format: a header line of the column names, then a line a row. */
class ExportRequest(val format: ExportFormat, val file: File) {

    fun write(columns: List<String>, rows: List<List<Any?>>) {
        when (format) {
            ExportFormat.XML -> file.outputStream().use { out ->
                val xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8")
                xml.writeStartDocument("UTF-8", "1.0")
                xml.writeStartElement("rows")
                for (row in rows) {
                    xml.writeStartElement("row")
                    // Values are read by column index, so each row needs at least as many values
                    // as there are columns, and values beyond them are not written here.
                    columns.forEachIndexed { i, name ->
                        xml.writeStartElement("column")
                        xml.writeAttribute("name", name)
                        // A null value leaves the column element empty, with only its name
                        // attribute.
                        row[i]?.let { xml.writeCharacters(it.toString()) }
                        xml.writeEndElement()
                    }
                    xml.writeEndElement()
                }
                xml.writeEndDocument()
                xml.close()
            }
            ExportFormat.EXCEL_2003, ExportFormat.EXCEL_2007 -> (if (format == ExportFormat.EXCEL_2003) HSSFWorkbook() else XSSFWorkbook()).use { book ->
                val sheet = book.createSheet("Data")
                (listOf(columns) + rows).forEachIndexed { r, values ->
                    val line = sheet.createRow(r)
                    values.forEachIndexed { c, value ->
                        val cell = line.createCell(c)
                        // Numbers become numeric cells as doubles and other values become text; a
                        // null leaves the cell without a value.
                        if (value is Number) cell.setCellValue(value.toDouble()) else if (value != null) cell.setCellValue(value.toString())
                    }
                }
                file.outputStream().use { book.write(it) }
            }
            else -> CsvWriter.builder().fieldSeparator(format.separator).build(file.toPath()).use { csv ->
                csv.writeRecord(columns)
                // A null becomes an empty field.
                for (row in rows) csv.writeRecord(row.map { it?.toString() ?: "" })
            }
        }
    }
}
