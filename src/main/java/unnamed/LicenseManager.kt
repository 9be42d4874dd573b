/*
 * Builds and persists the license state machine. Loading prefers a pending license key from the
 * cache, replaying it onto a fresh evaluable community state; otherwise it decodes the stored JSON
 * state. When nothing is stored or decoding fails, it falls back to a community state. Each
 * machine built here is saved right away through saveState, which writes the machine's state as
 * JSON to storage.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState
import com.alravia.dbschema.sys.licensing.states.CommunityState
import com.alravia.dbschema.sys.licensing.states.LicenseState
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.apache.logging.log4j.LogManager

class LicenseManager(
    private val storage: LicenseStorage,
    private val stateCache: LicenseCache,
    private val clock: TimeSource,
    private val notifier: ResolverRouter,
) {
    companion object {
        private val logger = LogWrapper(LogManager.getLogger(LicenseManager::class.java.name.replace("\$Companion", "")))

        private val json = Json {
            classDiscriminator = "@type"
            ignoreUnknownKeys = true
        }
    }

    fun loadMachine(): LicenseStateMachine {
        return loadStoredState() ?: parseStoredState()
    }

    fun createMachine(state: LicenseState): LicenseStateMachine {
        logger.debug { creatingMessage() }
        return LicenseStateMachine(this, clock, notifier, state).also {
            saveState(it)
        }
    }

    private fun loadStoredState(): LicenseStateMachine? {
        val stored = stateCache.getPendingLicense() ?: return null
        // Cleared before the replay, so a later load does not replay the same key again.
        stateCache.clearPendingLicense()
        val machine = createMachine(CommunityEvaluableState())
        machine.licenseRegistered2(stored)
        return machine
    }

    // Falls back to a fresh community state when the stored state is missing or unreadable.
    private fun parseStoredState(): LicenseStateMachine {
        // Holds a marker until the read returns, so the catch block's warning still has a value if
        // the read itself throws.
        var stored = "<<uninitialized>>"
        return try {
            stored = storage.getStoredState() ?: return createMachine(CommunityEvaluableState())
            val state = json.decodeFromString<LicenseState>(stored)
            // A license key found in the decoded state is handed to the notifier before the
            // machine is built.
            licenseKeyOf(state)?.let { notifier.resolve(it) }
            logger.debug { loadedMessage(state) }
            LicenseStateMachine(this, clock, notifier, state).also {
                saveState(it)
            }
        } catch (e: Exception) {
            logger.warn(e) { parseFailedMessage(stored) }
            // A decode failure yields CommunityState dated at the current clock time, while a
            // missing state yields CommunityEvaluableState.
            createMachine(CommunityState(DateTimeConverter.toLocalDateTime(clock.getTimeMillis())))
        }
    }

    private fun creatingMessage(): String = "LicenseStateMachine: creating new state machine"
    private fun loadedMessage(state: LicenseState): String = "LicenseStateMachine: loaded with state [$state]"
    private fun parseFailedMessage(stored: String): String = "LicenseStateMachine: failed to parse state [$stored]"

    fun saveState(x: LicenseStateMachine) {
        // Encoding as the LicenseState base type writes the "@type" discriminator that
        // parseStoredState needs to decode the state back.
        storage.saveState(json.encodeToString<LicenseState>(x.state))
    }
}
