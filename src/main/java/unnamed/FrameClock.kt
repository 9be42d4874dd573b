package unnamed

/** The time of the last animation pulse that FrameTimer reported, in nanoseconds. */
object FrameClock {
    var now: Long = 0
        private set

    fun tick(now: Long) {
        this.now = now
    }
}
