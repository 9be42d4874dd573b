package unnamed

import java.util.UUID

/** Facts about this run of the program. */
object ExecutionInfo {
    private val executionId = UUID.randomUUID().toString()

    /** A new id at each start, so that the lines of one run can be told apart in the logs. */
    @JvmStatic
    fun getExecutionId(): String = executionId
}
