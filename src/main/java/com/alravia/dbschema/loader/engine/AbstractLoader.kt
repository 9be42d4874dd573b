package com.alravia.dbschema.loader.engine

import unnamed.RecordConsumer

/**
 * Reads the records of a file and hands each one, as a map from column name to value, to its consumers.
 */
abstract class AbstractLoader {
    /** Filled by the consumers themselves when they are made for this loader. */
    val consumers: MutableList<RecordConsumer> = ArrayList()

    /** Time limit for reading, counted from the first check; zero means no limit. */
    var maxProcessingMillis: Long = 0
    private var startedAt: Long = 0

    abstract fun parse()

    abstract fun firstLineIsHeader(): Boolean

    fun reachedMaxProcessingTime(): Boolean {
        val now = System.currentTimeMillis()
        if (startedAt == 0L) startedAt = now
        return maxProcessingMillis > 0 && now - startedAt >= maxProcessingMillis
    }
}
