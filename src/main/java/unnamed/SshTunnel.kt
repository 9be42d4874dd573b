package unnamed

import com.alravia.dbschema.schema.Connector
import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import java.sql.SQLException

/**
 * The SSH tunnels of connectors: a session to the SSH host that forwards a local port to the database host and
 * port. One session for the same SSH login and target, kept while it stays connected.
 */
object SshTunnel {
    private val sessions = HashMap<List<Any?>, Pair<Session, Int>>()

    /** The local port that leads through the connector's SSH host to its database host and port. */
    @JvmStatic
    @Synchronized
    fun localPort(connector: Connector): Int {
        val target = connector.host?.ifBlank { null } ?: "localhost"
        val key = listOf(connector.sshUser, connector.sshHost, connector.sshPort, connector.sshPassword, connector.sshPrivateKeyFile, target, connector.port)
        sessions[key]?.let { (session, port) -> if (session.isConnected) return port }
        try {
            val jsch = JSch()
            JSch.setLogger(SshDebugLogger(StringBuilder()))
            if (connector.isSshUseKey) jsch.addIdentity(connector.sshPrivateKeyFile, connector.sshPassphrase)
            val session = jsch.getSession(connector.sshUser, connector.sshHost, connector.sshPort)
            // the password is tried first; the prompter then answers the server's further questions
            connector.sshPassword?.let { session.setPassword(it) }
            session.userInfo = SshUserInfoPrompter(connector)
            session.setConfig("StrictHostKeyChecking", "no")
            session.setDaemonThread(true)
            session.connect(15_000)
            val port = session.setPortForwardingL("127.0.0.1", 0, target, connector.port)
            sessions[key] = session to port
            return port
        } catch (e: JSchException) {
            throw SQLException("SSH tunnel through ${connector.sshUser}@${connector.sshHost}:${connector.sshPort} failed: ${e.message}", e)
        }
    }
}
