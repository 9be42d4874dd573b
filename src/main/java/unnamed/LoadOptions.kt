package unnamed

/** Settings of a data import: rows per insert batch at most, and a time limit for reading (0: none). */
class LoadOptions(val maxBatchSize: Int = 1000, val maxProcessingMillis: Long = 0)
