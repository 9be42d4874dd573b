package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason
import java.time.LocalDateTime

/**
 * Holds the licence state. Each trigger lets the current state make its transition; a change is
 * saved through the manager and then told to the listeners.
 */
class LicenseStateMachine(
    private val manager: LicenseManager,
    private val clock: TimeSource,
    private val parser: ResolverRouter,
    initialState: LicenseState,
) : LicenseContext {

    private val listeners = LicenseStateListeners()

    @Volatile
    override var currentState: LicenseState = initialState

    val state: LicenseState get() = currentState

    val allowed: Boolean get() = currentState.isActive()

    override fun currentUtcTime(): LocalDateTime = DateTimeConverter.toLocalDateTime(clock.getTimeMillis())

    fun addListener(listener: LicenseListener) = listeners.addListener(listener)

    fun startTrial() = transition { startTrial(it) }

    /** Only a key the parser accepts moves to Pro; any other throws and the state stays. */
    fun licenseRegistered2(licenseKeyText: String) {
        parser.resolve(licenseKeyText)
        transition { activatePro(it, licenseKeyText) }
    }

    fun floatingLicenseLeased2(sessionId: String) = transition { activateProFloating(it, sessionId) }

    fun floatingLicenseLost2(reason: NoLicenseFloatingStateReason) = transition { activateNoLicense(it, reason) }

    fun unregister2() = transition { restoreState(it) }

    fun evaluationEnabled2() = transition { moveToEvaluable(it) }

    fun trialExpired2() = transition { moveToCommunity(it) }

    fun licenseExpired2() = transition { expire(it) }

    /** Makes the transitions that are due now. */
    fun revalidate() {
        val now = currentUtcTime()
        LicenseExpiryChecker(this, clock, parser, LicenseExpiryChecker2(clock, now)).check()
    }

    private fun transition(change: LicenseState.(LicenseContext) -> Unit) {
        val old: LicenseState
        val new: LicenseState
        synchronized(this) {
            old = currentState
            old.change(this)
            new = currentState
            if (new !== old) manager.saveState(this)
        }
        if (new !== old) listeners.notifyStateChanged(old, new)
    }
}
