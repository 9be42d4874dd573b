/*
 * Runs CSV and Excel imports into a table named import_people and one CSV export of it, all
 * against a live PostgreSQL database. connect drops and recreates the table before each test, and
 * disconnect drops it and closes the executor, so every test starts with an empty table of four
 * columns. When PG_TEST_PORT is unset, the assumption stops setup and the tests are skipped rather
 * than failed. Each import goes through the import helper, which wraps a loader in an ImportJob.
 * Results are checked through rows, which flattens the table into pipe-joined strings ordered by
 * id.
 */
package unnamed

import com.alravia.dbschema.loader.engine.AbstractLoader
import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import java.io.StringWriter
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Path
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

/**
 * Imports files into and exports rows from a table of the PostgreSQL test database of .ci/databases.sh (PG_TEST_PORT gives its port).
 */
class ImportExportTest {
    @TempDir
    lateinit var dir: Path
    /**
     * Assigned only in connect after the assumption passes, which is why disconnect checks
     * isInitialized before using it.
     */
    private lateinit var executor: QueryExecutor

    @BeforeEach
    fun connect() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        // port!! cannot fail here because assumeTrue throws first when the variable is missing; a
        // value that is not a number makes toInt throw instead.
        val connector = ConnectorManager.createConnector("test", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw" }
        executor = connector.startEnvoy("Import")
        executor.connection.createStatement().use {
            // Dropping first lets setup succeed even when an earlier run ended before its
            // AfterEach. score is DECIMAL(6,2), so values read back with two decimals, e.g. 9.5
            // comes back as 9.50.
            it.execute("DROP TABLE IF EXISTS import_people")
            it.execute("CREATE TABLE import_people (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL, born DATE, score DECIMAL(6,2))")
        }
    }

    @AfterEach
    fun disconnect() {
        // use closes the executor after the drop, so the connection is released even when DROP
        // TABLE throws.
        if (::executor.isInitialized) executor.use { it.connection.createStatement().use { s -> s.execute("DROP TABLE import_people") } }
    }

    /**
     * Each row becomes its four columns joined by '|', with '-' for SQL NULL, e.g. id 2 with only
     * a name gives 2|Bob|-|-. generateSequence ends at the first null, which is produced once
     * rs.next() returns false.
     */
    private fun rows(): List<String> = executor.executeQuery("SELECT id, name, born, score FROM import_people ORDER BY id").use { rs ->
        generateSequence { if (rs.next()) (1..4).joinToString("|") { rs.getString(it) ?: "-" } else null }.toList()
    }

    /**
     * maxBatchSize defaults to 1000, so the small files here go in as one batch unless a test
     * lowers it.
     */
    private fun import(loader: AbstractLoader, maxBatchSize: Int = 1000) =
        ImportJob(executor, "import_people", loader, LoadOptions(maxBatchSize)).run()

    /**
     * Always writes the same people.csv in the temp dir, so a second call within one test
     * overwrites the first file.
     */
    private fun csv(text: String): File = dir.resolve("people.csv").toFile().apply { writeText(text) }

    @Test
    fun importCsvFileIntoTable() {
        // The header differs in case from the columns (ID, Name). The second record leaves born
        // and score empty. The third escapes quotes by doubling them.
        val file = csv("ID,Name,born,score\n1,\"Ada, Countess\",1815-12-10,9.5\n2,Bob,,\n3,\"Say \"\"hi\"\"\",2001-02-03,1\n")
        val stats = import(CsvLoader(true, CsvFormat.getDefaultPreset().format, file, "UTF-8"))
        assertEquals(3 to 0, stats.succeeded to stats.failed)
        // Empty fields arrive as NULL ('-'), doubled quotes come back single, and scores are
        // padded to two decimals (1 becomes 1.00).
        assertEquals(listOf("1|Ada, Countess|1815-12-10|9.50", "2|Bob|-|-", "3|Say \"hi\"|2001-02-03|1.00"), rows())
    }

    /** Presets set separator and quote; without a header, fields go to the columns by position; Excel sheets load alike. */
    @ParameterizedTest
    @ValueSource(strings = ["European (Semicolon)", "MySQL", "Pipe (|)", "Excel sheet"])
    fun formatsAndHeaderLine(format: String) {
        // The Excel sheet puts name before id and is loaded with its header, so columns must be
        // matched by name. The CSV line has no header and gives id then name, so it is matched by
        // position.
        val loader = if (format == "Excel sheet") {
            val file = dir.resolve("people.xlsx").toFile()
            XSSFWorkbook().use { book ->
                val sheet = book.createSheet("people")
                listOf(listOf<Any>("name", "id"), listOf<Any>("Ann; Lee", 7.0)).forEachIndexed { r, cells ->
                    val row = sheet.createRow(r)
                    // Numbers are written as Double cells, so the id 7.0 must land in the INT
                    // column as 7.
                    cells.forEachIndexed { c, v -> row.createCell(c).apply { if (v is Double) setCellValue(v) else setCellValue(v as String) } }
                }
                FileOutputStream(file).use { book.write(it) }
            }
            ExcelLoader(file, true, 0)
        } else {
            val preset = CsvFormat.presets.single { it.name == format }.format
            val q = preset.quoteChar
            val sep = preset.fieldSeparator
            // The value contains "; ", so with the semicolon preset only the quote characters keep
            // it one field.
            CsvLoader(false, preset, csv("7${sep}${q}Ann; Lee${q}\n"), "UTF-8")
        }
        val stats = import(loader)
        assertEquals(1, stats.succeeded)
        assertEquals(listOf("7|Ann; Lee|-|-"), rows())
    }

    /** A formula cell gives its value; a table whose name matches the target's as a LIKE pattern takes no columns. */
    @Test
    fun excelFormulaGoesOnlyIntoTheNamedTable() {
        // Read as a LIKE pattern, the '_' in import_people matches the '1' here. That is what
        // makes this table a second candidate whose column x must not be picked up.
        executor.connection.createStatement().use { it.execute("CREATE TABLE import1people (x INT)") }
        try {
            val file = dir.resolve("people.xlsx").toFile()
            XSSFWorkbook().use { book ->
                val sheet = book.createSheet("people")
                sheet.createRow(0).apply { createCell(0).setCellValue("id"); createCell(1).setCellValue("name") }
                sheet.createRow(1).apply { createCell(0).cellFormula = "3+4"; createCell(1).setCellValue("Ann") }
                // evaluateAll stores each formula's computed result in the workbook, so the file
                // carries 7 for the cell whose formula is 3+4.
                book.creationHelper.createFormulaEvaluator().evaluateAll()
                FileOutputStream(file).use { book.write(it) }
            }
            assertEquals(1 to 0, import(ExcelLoader(file, true, 0)).let { it.succeeded to it.failed })
            assertEquals(listOf("7|Ann|-|-"), rows())
        } finally {
            // Dropped in finally, so a failing assertion does not leave the extra table behind for
            // later runs.
            executor.connection.createStatement().use { it.execute("DROP TABLE import1people") }
        }
    }

    @Test
    fun failedBatchFallsBackToSingleRows() {
        // rows 4 and 6 repeat id 1 and break the batch they are in; the other rows of that batch still go in
        val file = csv("id,name\n1,a\n2,b\n3,c\n1,dup\n5,e\n1,dup\n7,g\n8,h\n")
        // With batch size 4, the eight data rows form batches [1,2,3,1] and [5,1,7,8]. Each batch
        // holds one duplicate id, so both fall back to single rows: 6 succeed and the 2 duplicates
        // fail.
        val stats = import(CsvLoader(true, CsvFormat.getDefaultPreset().format, file, "UTF-8"), maxBatchSize = 4)
        assertEquals(6 to 2, stats.succeeded to stats.failed)
        assertEquals(listOf("1", "2", "3", "5", "7", "8"), rows().map { it.substringBefore('|') })
    }

    @Test
    fun exportTableToCsv() {
        import(CsvLoader(true, CsvFormat.getDefaultPreset().format, csv("id,name,score\n1,\"Ada, Countess\",9.5\n2,Bob,\n"), "UTF-8"))
        val project = Project("shop", "PostgreSQL")
        // The export works from the schema model, so the live schema is first reverse-engineered
        // into a new project and the table is then taken from it.
        BaseSchemaImporter("PostgreSQL").importSchemas(ProgressMonitor(project, executor))
        val table = project.getSchema("public")!!.getTable("import_people")!!
        val out = StringWriter()
        SelectExportTask(executor, table, true, out).use { it.run() }
        // The header lists all four table columns, lines end with CRLF, only the value containing
        // a comma is quoted, NULLs are written as empty fields, and score keeps two decimals.
        assertEquals("id,name,born,score\r\n1,\"Ada, Countess\",,9.50\r\n2,Bob,,\r\n", out.toString())
    }
}
