/*
 * Produces UUID values for a column, either random or built from a text pattern. The constructor
 * parses the record's properties. A property named pattern, in any letter case, stores a
 * PatternSource limited to the generator's length. With a pattern, generate strips dashes from
 * each produced value and reads the rest as 32 hex digits. Any other length raises a
 * ParseException.
 */
package unnamed

import com.alravia.dbschema.generator.engine.generators.Generator
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.GeneratorTable
import java.text.ParseException
import java.util.UUID

class UuidGenerator(record: String, column: Int, private val length: Int): Generator(
    column,
    length
) {
    private var pattern: PatternSource? = null

    init {
        parseProperties(record)
    }

    override fun addProperty(name: String, pattern: String, column: Int) {
        if (name.equals("pattern", ignoreCase = true)) {
            this.pattern = PatternSource(pattern, 0, this.length)
        }
    }

    override fun generate(generatorTable: GeneratorTable?, column: Column?): Any {
        val uuidString = this.pattern?.nextValue()?.replace("-".toRegex(), "") ?: run {
            // The first random value goes to the least significant bits
            val leastSigBits = random().nextLong()
            return UUID(random().nextLong(), leastSigBits)
        }
        if (uuidString.length == 32) {
            val msb: Long
            val lsb: Long
            // Each half goes through toULong before toLong so that hex values above Long.MAX_VALUE
            // still convert; "ffffffffffffffff" gives -1.
            msb = uuidString.substring(0, 16).toULong(16).toLong()
            lsb = uuidString.substring(16, 32).toULong(16).toLong()
            return UUID(msb, lsb)
        }
        throw ParseException("Regexp used for UUID should generate 32 hex digits.", 0)
    }
}
