package unnamed

import com.alravia.dbschema.loader.engine.AbstractLoader
import org.apache.logging.log4j.LogManager

/**
 * Imports the records of a loader (CSV or Excel file) into a table: the loader reads, a ProgressRecordConsumer
 * inserts them in batches and logs the progress.
 */
open class ImportJob(queryExecutor: QueryExecutor, tableName: String, private val loader: AbstractLoader, options: LoadOptions) {
    private val consumer = ProgressRecordConsumer(this, queryExecutor, tableName, loader, options)

    init {
        loader.maxProcessingMillis = options.maxProcessingMillis
    }

    fun getStatistics(): RecordConsumer.Statistics = consumer.statistics

    open fun log(line: String) {
        LOG.info { line }
    }

    fun run(): RecordConsumer.Statistics {
        loader.parse()
        consumer.flush()
        log("Loaded " + consumer.rowNumber() + " rows. Succeed " + getStatistics().succeeded + " failed " + getStatistics().failed)
        return getStatistics()
    }

    companion object {
        private val LOG = LogWrapper(LogManager.getLogger(ImportJob::class.java.name))
    }
}
