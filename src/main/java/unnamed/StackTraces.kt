/*
 * Formats stack traces cut down to application frames, which are found by a fixed substring in
 * each frame's text.
 */
package unnamed

/**
 * Helpers for trimming stack traces to the application's own frames.
 */
object StackTraces {

    /**
     * Frames are kept up to the end of the first run of matching frames, and everything after that
     * is dropped even if it matches again. With no match, every frame is kept, each as "  at
     * <frame>".
     */
    fun filterStackTrace(stackTrace: Array<StackTraceElement>): String {
        var containsAppFrames = false
        var isAfterAppFrames = false

        val result = StringBuilder()
        for (ste in stackTrace) {
            val string = ste.toString()
            if (string.contains("alravia")) {
                containsAppFrames = true
            } else if (containsAppFrames) {
                isAfterAppFrames = true
            }
            if (!isAfterAppFrames) {
                result.append("  at ").append(ste).append("\n")
            }
        }
        return result.toString()
    }

    fun containsAppFrame(stackTrace: Array<StackTraceElement>): Boolean {
        return stackTrace.any { it.toString().contains("alravia") }
    }
}
