package unnamed

import java.io.File
import java.nio.charset.Charset

/** What OpenSqlFileDialog chose: the DBMS, the file to open (null for none), its charset, and whether to parse it. */
data class SqlFileResult(val rdbms: String, val file: File?, val charset: Charset, val parse: Boolean)
