/*
 * Decides whether a configured advice message applies to a failed connection. The setters load the
 * settings first. resolveAdvice then returns the message only if no enabled skip rule excludes the
 * connector and the pattern finds a match in the exception text. Skip flags can only be switched
 * on, never off.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import org.apache.logging.log4j.LogManager

class ConnectorAdviceFilter {
    /**
     * This stays null when the pattern text is null or fails to compile, and then resolveAdvice
     * returns null for every call.
     */
    private var pattern: Pattern? = null
    private var message: String? = null
    private var skipLocalhost: kotlin.Boolean = false
    private var skipRemote: kotlin.Boolean = false
    private var skipOldJava: kotlin.Boolean = false
    private var skipUnsupportedA: kotlin.Boolean = false
    private var skipUnsupportedB: kotlin.Boolean = false
    private var excludedUserName: String? = null

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setPattern(patternText: String?) {
        if (patternText != null) {
            try {
                pattern = Pattern.compile(
                    patternText,
                    Pattern.CASE_INSENSITIVE or Pattern.DOTALL,
                )
            } catch (e: PatternSyntaxException) {
                // A bad pattern is logged, not thrown, so loading the other settings carries on.
                LOGGER.d(e) { "Error loading advice pattern $patternText" }
            }
        }
    }

    fun enableSkipLocalhost() {
        this.skipLocalhost = true
    }

    fun enableSkipRemote() {
        this.skipRemote = true
    }

    fun setExcludedUserName(userName: String?) {
        this.excludedUserName = userName
    }

    fun enableSkipOldJava() {
        this.skipOldJava = true
    }

    fun enableSkipUnsupportedA() {
        this.skipUnsupportedA = true
    }

    fun enableSkipUnsupportedB() {
        this.skipUnsupportedB = true
    }

    /**
     * The checks run in order, and the first skip rule that matches returns null. With a null
     * connector, the localhost, remote and user-name rules never apply.
     */
    fun resolveAdvice(connector: Connector?, exceptionMessage: String?): String? {
        val javaVersion = System.getProperty("java.version")
        if (skipOldJava && javaVersion != null && !javaVersion.startsWith("1.4") && !javaVersion.startsWith("1.5")) {
            return null
        }
        if (skipLocalhost && connector != null && connector.isLocalhost()) {
            return null
        }
        if (skipRemote && connector != null && !connector.isLocalhost()) {
            return null
        }
        // The comparison ignores case, so an excluded "Admin" also skips a connector whose user is
        // "admin".
        if (excludedUserName != null && connector != null && excludedUserName.equals(connector.getUserName(), ignoreCase = true)) {
            return null
        }
        if (skipUnsupportedA && !isSupportedA()) {
            return null
        }
        if (skipUnsupportedB && !isSupportedB()) {
            return null
        }
        val localPattern = pattern
        val localMessage = message
        // find() looks for the pattern anywhere in the text, so "timeout" matches "Read timeout
        // expired". A null or blank exception message gives no advice.
        if (localPattern != null && localMessage != null && !exceptionMessage.isNullOrBlank() && localPattern.matcher(exceptionMessage).find()) {
            return localMessage
        }
        return null
    }

    // The two conditions have no setting in the advice file: an advice is never skipped for them.
    private fun isSupportedA(): kotlin.Boolean = true

    private fun isSupportedB(): kotlin.Boolean = true

    override fun toString(): String {
        return message!!
    }

    companion object {
        private val LOGGER: LogWrapper = LogWrapper(LogManager.getLogger(ConnectorAdviceFilter::class.java.name))
    }
}
