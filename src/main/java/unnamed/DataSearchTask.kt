/*
 * Searches every table chosen from the project and options as a JavaFX Task, reporting progress
 * and messages as it goes. Tables run one after another on a single envoy when the driver URL
 * shares its connection or there is at most one table. Otherwise a pool runs them, with one envoy
 * per table. Each PreviewResult goes to emit, which posts only matching or failed tables to
 * onResult. Cancellation is checked between tables, and on exit the parallel path cancels its
 * futures, running queries and the pool.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project

import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import javafx.application.Platform
import javafx.concurrent.Task

/**
 * Background search over all tables of a project. Tables are searched one after another when the
 * driver allows only a single connection or there is at most one table, otherwise in parallel.
 */
class DataSearchTask(private val project: Project, private val connector: Connector, private val options: ExportOptions, private val onResult: (SearchTableSummary) -> Unit) : Task<Unit>() {
    /**
     * Computed once when the task is built, so later changes to project or options do not alter
     * the table list.
     */
    private val entities: List<TableEntity> = DataPreviewBuilder.findEntities(project, options)
    /**
     * Holds the envoys that parallel workers are using. Copy-on-write is used because workers add
     * and remove entries while cleanup iterates over them.
     */
    private val connections: CopyOnWriteArrayList<QueryExecutor> = CopyOnWriteArrayList()

    override fun call() {
        search()
    }

    private fun search() {
        Thread.currentThread().name = "DbSchema: Search Data"
        val total = entities.size
        val singleConnection = connector.getDriverUrl()?.isShareConnection == true
        if (singleConnection || total <= 1) {
            searchSequential(total)
        } else {
            searchParallel(total)
        }
    }

    private fun searchSequential(total: Int) {
        val envoy = connector.startEnvoy("DB Search")
        try {
            for (i in 0..<total) {
                if (isCancelled()) break
                val entity = entities[i]
                // i is zero-based: with 5 tables the first message reads (0/5), and progress stays
                // below total until the loop ends.
                updateMessage("Searching " + entity.getNameWithSchemaName() + "… (" + i + "/" + total + ")")
                updateProgress(i.toLong(), total.toLong())
                val previewResult = DataPreviewBuilder.loadSample(envoy, entity, options)
                emit(previewResult)
            }
            if (!isCancelled()) updateProgress(total.toLong(), total.toLong())
        } finally {
            envoy.close()
            updateMessage(if (isCancelled()) "Search cancelled" else "Search complete")
        }
    }

    private fun searchParallel(total: Int) {
        // Uses at most 10 threads, so with 3 tables only 3 are created.
        val executor = Executors.newFixedThreadPool(10.coerceAtMost(total))
        val completionService = ExecutorCompletionService<PreviewResult>(executor)
        val futures: MutableList<Future<PreviewResult>> = ArrayList<Future<PreviewResult>>()
        val completed = AtomicInteger(0)

        try {
            for (entity in entities) {
                if (isCancelled()) break
                futures.add(completionService.submit(Callable { this.searchOne(entity) }))
            }

            var received = 0
            // Ends once every submitted future has been taken. If cancellation stopped submission
            // early, futures.size is below total.
            while (received < futures.size && !isCancelled()) {
                val future = try {
                    // The 100 ms timeout lets the loop recheck isCancelled even when no table
                    // finishes. A null result means the wait ran out.
                    completionService.poll(100, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    break
                }
                if (future == null) continue
                received++
                val done = completed.incrementAndGet()
                updateProgress(done.toLong(), total.toLong())
                updateMessage("Searching… (" + done + "/" + total + ")")
                try {
                    emit(future.get())
                } catch (ignored: CancellationException) {
                } catch (ignored: ExecutionException) {
                }
            }
            if (!isCancelled()) updateProgress(total.toLong(), total.toLong())
        } finally {
            // Interrupts workers first, then aborts SQL on envoys that are still registered.
            // runCatching swallows any failures from cancelQuery.
            for (f in futures) f.cancel(true)
            // Abort statements still running on the per-table connections.
            for (conn in connections) runCatching {
                conn.cancelQuery()
            }
            executor.shutdownNow()
            updateMessage(if (isCancelled()) "Search cancelled" else "Search complete")
        }
    }

    private fun searchOne(entity: TableEntity): PreviewResult {
        val schemaName = entity.schema.getName()
        val qualifiedName = entity.getNameWithSchemaName()
        var clonedQES: QueryExecutor? = null
        try {
            clonedQES = connector.startEnvoy("DB Search")
            // Registered so that the parallel cleanup can abort this envoy's running query.
            connections.add(clonedQES)
            return DataPreviewBuilder.loadSample(clonedQES, entity, options)
        } catch (ex: Exception) {
            val msg = ex.message ?: ex.javaClass.simpleName
            return PreviewResult(schemaName, entity.getName(), qualifiedName, 0, QueryResult(), false, msg)
        } finally {
            if (clonedQES != null) {
                // Unregistered before closing, so cleanup no longer targets this envoy.
                connections.remove(clonedQES)
                clonedQES.close()
            }
        }
    }

    private fun emit(previewResult: PreviewResult) {
        // Tables with no matches and no error are dropped, and nothing is posted once the task is
        // cancelled.
        if ((previewResult.errorMessage != null || previewResult.matchCount > 0) && !isCancelled()) {
            val row = SearchTableSummary(previewResult.qualifiedTableName, previewResult.matchCount, previewResult, previewResult.errorMessage != null, previewResult.errorMessage)
            // onResult runs later on the JavaFX application thread, not on the worker thread.
            Platform.runLater { onResult(row) }
        }
    }
}
