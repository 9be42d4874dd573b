/*
 * Holds a task's description, host, state, optional message and timing for display, formatting the
 * start time as hours:minutes:seconds.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Locale

class TaskInfo(val description: String, private val host: String) {

    var state: Status = Status.running
        private set
    val startTime: Long = System.currentTimeMillis()
    var lastUpdate: Long = System.currentTimeMillis()
        private set
    private var message: String? = null

    val timestampedDescription: String
        get() = TIME_FORMAT.format(startTime) + " " + description

    fun setState(state: Status, message: String?): TaskInfo {
        this.state = state
        this.message = message
        // Each state change refreshes lastUpdate, and returning this lets calls be chained.
        lastUpdate = System.currentTimeMillis()
        return this
    }

    override fun toString(): String {
        // Runs of two or more whitespace characters become one space, and any remaining single
        // newline is replaced next, so "Load\n table" becomes "Load table".
        val text = description.replace("\\s\\s+".toRegex(), " ")
        return text.replace("\n".toRegex(), " ")
    }

    companion object {
        private val TIME_FORMAT = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    }
}
