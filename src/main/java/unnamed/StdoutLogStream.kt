/*
 * Forwards each stdout line of a launched process to the runner's output, prefixed with [STDOUT].
 */
package unnamed

import org.zeroturnaround.exec.stream.LogOutputStream

class StdoutLogStream internal constructor(
    private val owner: LaunchRunner
) : LogOutputStream() {
    override fun processLine(line: String) {
        owner.output("[STDOUT] $line\n")
    }
}
