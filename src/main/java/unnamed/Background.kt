package unnamed

/** Runs work off the FX thread, on the tasks' thread pool. */
object Background {
    @JvmStatic
    fun submit(work: Runnable) {
        MessageBundle.executorService.submit(work)
    }
}
