/*
 * Supplies JSch's authentication callbacks for an SSH session. Password and passphrase are fetched
 * from the connector each time JSch asks, and every password, passphrase and yes/no prompt is
 * declined by returning false. Keyboard-interactive challenges are answered by building one header
 * from the server's details and then running one dialog per prompt on the UI thread.
 */
package unnamed

import com.jcraft.jsch.UIKeyboardInteractive
import com.jcraft.jsch.UserInfo
import com.alravia.dbschema.schema.Connector

/**
 * Supplies SSH credentials to JSch.
 * Password and passphrase come from the connector; keyboard-interactive prompts
 * are answered by the user through one dialog per prompt.
 */
internal class SshUserInfoPrompter(private val connector: Connector) :
    UIKeyboardInteractive,
    UserInfo {
    override fun getPassword(): String? = connector.sshPassword

    /**
     * Every yes/no question JSch raises, such as confirming a host key, is answered no.
     */
    override fun promptYesNo(s: String): Boolean = false

    override fun getPassphrase(): String?  = connector.sshPassphrase

    override fun promptPassphrase(s: String?): Boolean  = false

    override fun promptPassword(s: String?): Boolean = false

    override fun showMessage(s: String?) {}

    override fun promptKeyboardInteractive(
        destination: String?,
        name: String?,
        instruction: String?,
        prompt: Array<String?>,
        echo: BooleanArray
    ): Array<String?> {
        // The header is shared by every prompt's dialog; null fields are skipped, so with all
        // three null the header is empty.
        val sb = StringBuilder()
        destination?.let { sb.append("Destination: ").append(it).append("\n")   }
        if ( name!=null )  sb.append("Name: ").append(name).append("\n")
        instruction?.let { sb.append("Instruction: ").append(it).append("\n") }

        // one slot per prompt; unanswered prompts stay null
        val r: MutableList<String?> = MutableList<String?>(prompt.size) { null }
        Animations.runOnUiThread {
            for (i in prompt.indices) {
                val q = prompt[i]
                val jc = AuthAlertDialog()
                jc.title = "SSH Authentication"
                jc.headerText = sb.toString()
                jc.contentText = q
                jc.showAndWait()
                    .ifPresent { res -> r[i] = res }
            }
        }

        // The array length equals prompt.size, and index i holds the answer to prompt[i].
        return r.toTypedArray<String?>()
    }
}
