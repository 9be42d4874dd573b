/*
 * Forwards each stderr line of a launched process to the runner's output, prefixed with [STDERR].
 */
package unnamed

import org.zeroturnaround.exec.stream.LogOutputStream

class StderrLogStream internal constructor(
    private val owner: LaunchRunner
) : LogOutputStream() {
    override fun processLine(line: String) {
        owner.output("[STDERR] $line\n")
    }
}
