/*
 * Logs each incoming row's number with the import job's succeeded and failed counts, then passes
 * the row to the base consumer.
 */
package unnamed

import com.alravia.dbschema.loader.engine.AbstractLoader

class ProgressRecordConsumer(
    private val importJob: ImportJob,
    queryExecutor: QueryExecutor,
    tableName: String,
    loader: AbstractLoader,
    options: LoadOptions
) : RecordConsumer(queryExecutor, tableName, loader, options) {

    override fun consumeRecord(map: Map<*, *>) {
        importJob.log("Load data row " + rowNumber() + ". Succeed " + importJob.getStatistics().succeeded + " failed " + importJob.getStatistics().failed)
        super.consumeRecord(map)
    }

}
