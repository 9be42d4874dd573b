/*
 * Answers Java proxy authentication requests with the user and password held in Configuration,
 * reading both again on every request.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration

import java.net.Authenticator
import java.net.PasswordAuthentication

/**
 * Supplies the configured proxy user and password.
 */
internal class ProxyAuthenticator : Authenticator() {
    override fun getPasswordAuthentication(): PasswordAuthentication {
        val user = Configuration.proxyUser.effectiveValue
        // Without a set password, an empty array is sent rather than null.
        val password: CharArray = when {
            Configuration.proxyPassword.hasValue() -> {
                val s = Configuration.proxyPassword.effectiveValue!!
                s.toCharArray()
            }
            else -> {
                CharArray(0)
            }
        }
        return PasswordAuthentication(user, password)
    }
}
