/*
 * Appends every JSch log message, whatever its level, to the shared buffer with an SSH-DEBUG
 * prefix and also logs it at DEBUG.
 */
package unnamed

import com.jcraft.jsch.Logger
import org.apache.logging.log4j.Level
import com.alravia.dbschema.schema.Connector

internal class SshDebugLogger(val debugMessage: StringBuilder) : Logger {
    override fun isEnabled(i: Int)  = true

    override fun log(i: Int, message: String) {
        debugMessage.append("SSH-DEBUG: ").append(message).append("\n")
        Connector.L.log(Level.DEBUG) { message }
    }
}
