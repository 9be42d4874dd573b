/*
 * Reads a delimited text file in the given encoding and passes each record to every registered
 * consumer as an ordered map from column name to field text. parse picks a record handler that
 * either takes column names from the first line or numbers the columns. It configures the reader
 * from settings, with field counts checked strictly, and stops early once reachedMaxProcessingTime
 * reports true.
 */
package unnamed

import com.alravia.dbschema.loader.engine.AbstractLoader
import de.siegmar.fastcsv.reader.AbstractInternalCsvCallbackHandler
import de.siegmar.fastcsv.reader.CommentStrategy
import de.siegmar.fastcsv.reader.CsvCallbackHandler
import de.siegmar.fastcsv.reader.CsvReader
import de.siegmar.fastcsv.reader.CsvRecord
import de.siegmar.fastcsv.reader.CsvRecordHandler
import de.siegmar.fastcsv.reader.NamedCsvRecord
import de.siegmar.fastcsv.reader.NamedCsvRecordHandler
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class CsvLoader(
    private val firstLineHeader: Boolean,
    var settings : CsvFormat,
    private val file: File,
    private val encoding: String
) : AbstractLoader() {

    override fun parse() {
        BufferedReader(
            InputStreamReader(
                FileInputStream(file),
                encoding
            )
        ).use { reader ->
            val csvRecordHandler: AbstractInternalCsvCallbackHandler<out CsvRecord> = if (this.firstLineHeader) {
                NamedCsvRecordHandler.builder()
                    .allowDuplicateHeaderFields(true)
                    .build()
            } else {
                CsvRecordHandler.builder()
                    .build()
            }

            @Suppress("UNCHECKED_CAST")
            val iterator = CsvReader.builder()
                .fieldSeparator(settings.fieldSeparator)
                .quoteCharacter(settings.quoteChar)
                .commentStrategy(CommentStrategy.NONE)
                .skipEmptyLines(true)
                .allowExtraFields(false)
                .allowMissingFields(false)
                .allowExtraCharsAfterClosingQuote(false)
                .detectBomHeader(true)
                .build(csvRecordHandler as CsvCallbackHandler<CsvRecord>, reader)
                .iterator()

            while (iterator.hasNext() && !this.reachedMaxProcessingTime()) {
                val next = iterator.next()
                val values = LinkedHashMap<String, String>()
                if (next is NamedCsvRecord) {
                    val n = next.fields.size
                    for (i in 0..<n) {
                        // Fields with no matching header entry are left out of the map.
                        if (i < next.header.size) {
                            values[next.header[i]] = next.getField(i)
                        }
                    }
                } else {
                    val n = next.fields.size
                    for (i in 0..<n) {
                        // Without a header, keys follow field position; a row of three fields
                        // gives col_0, col_1 and col_2.
                        values["col_$i"] = next.getField(i)
                    }
                }
                // Each record gets a new map, and every consumer receives that same map instance.
                for (consumer in consumers) {
                    consumer.consumeRecord(values)
                }
            }
        }
    }

    override fun firstLineIsHeader(): Boolean = this.firstLineHeader



}
