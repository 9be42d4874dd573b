/*
 * Gives JGit's JSch SSH transport one private key: the default JSch instance is built, the key at
 * identityPath is added to it, and configure adds no per-host settings.
 */
package unnamed

import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import org.eclipse.jgit.transport.ssh.jsch.JschConfigSessionFactory
import org.eclipse.jgit.transport.ssh.jsch.OpenSshConfig
import org.eclipse.jgit.util.FS

class IdentitySessionFactory(
    private val identityPath: String,
    private val passphrase: String?
) : JschConfigSessionFactory() {

    override fun configure(host: OpenSshConfig.Host, session: Session) {
    }
    override fun createDefaultJSch(fs: FS): JSch {
        val jsch: JSch = super.createDefaultJSch(fs)
        // A null or empty passphrase is passed as null, which suits a key without a passphrase.
        val pass = if (passphrase != null && passphrase.length > 0) passphrase.toByteArray() else null
        jsch.addIdentity(identityPath, pass)
        return jsch
    }
}
