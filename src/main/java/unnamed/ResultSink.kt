package unnamed

import de.siegmar.fastcsv.writer.CsvWriter

/** The result of a SelectExportTask: writes what it reads to the task's output as CSV, a header line first. */
class ResultSink(private val task: SelectExportTask) : QueryResult() {
    override fun onPageEnd() {
        val csv = CsvWriter.builder().build(task.output)
        csv.writeRecord(columnNames)
        for (row in rows) csv.writeRecord(row.map { it?.toString() ?: "" })
        csv.flush()
    }
}
