package unnamed

import DueTransitionsTask
import LicenseRefreshTask
import javafx.concurrent.Task
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The licence services of the program: the state machine, the key parser, the time and the
 * periodic checks.
 */
object LicenseServices {

    private const val DUE_TRANSITIONS_PERIOD_MILLIS = 60_000L

    /** The registration (renewal, account licence, floating lease) is checked at most this often. */
    private const val LICENSE_CHECK_INTERVAL_MILLIS = 15 * 60_000L

    private val clock: TimeSource = SystemTimeSource.INSTANCE

    /**
     * The vendor's signing public key and LICENSE_DATA key are not part of this source tree, so
     * no licence key or file verifies: every key is refused.
     */
    private val router: ResolverRouter by lazy { ResolverFactory.create("", "license/public.key", "", clock) }

    /** Reads the fields of a key; LICENSE_DATA needs the vendor's key, which is not here. */
    val cache: LicenseDataParser by lazy { LicenseDataParser("", LicenseConstants.requiredKeys, LicenseConstants.allKeys) }

    val stateMachine: LicenseStateMachine by lazy {
        LicenseManager(SettingsLicenseStorage(), LicenseCache(router), clock, router).loadMachine()
    }

    /** The account sign-in client. */
    val renewal = AppAuthClient()

    /** Downloads the licence of a signed-in account. */
    val deviceCheck = LicenseFetcher()

    /** Releases a held floating licence. */
    val sync: FloatingLicenseManager by lazy { FloatingLicenseManager(stateMachine, RegistrationPreferences(), SessionReleaser(), FlsClient()) }

    /** Leases and keeps a floating licence of the on-premise Floating License Server. */
    val heartbeat: FloatingLicenseHeartbeat by lazy { FloatingLicenseHeartbeat(stateMachine, RegistrationPreferences(), FlsClient()) }

    private val checkScheduler: LicenseCheckScheduler by lazy {
        LicenseCheckScheduler(
            clock, LICENSE_CHECK_INTERVAL_MILLIS, RegistrationPreferences(),
            LicenseRenewer(stateMachine, router, RenewedLicenseClient(), LicenseRenewalChecker(router, clock, trialStore())),
            LicenseRenewal(stateMachine, RegistrationPreferences(), deviceCheck, SessionStatusChecker()),
            heartbeat
        )
    }

    private val started = AtomicBoolean()

    fun getClock(): TimeSource = clock

    fun parser(): ResolverRouter = router

    fun store(): ResolverRouter = router

    fun registration(): RegistrationPreferences = RegistrationPreferences()

    fun getExpiry(): RegistrationPreferences = RegistrationPreferences()

    /** The licence dates: usable, cutoff. */
    fun trialStore(): LicenseExpiryChecker2 = LicenseExpiryChecker2(clock, DateTimeConverter.toLocalDateTime(clock.getTimeMillis()))

    /** Whether a parsed key is usable now. */
    fun validator(): LicenseExpiryChecker2 = trialStore()

    /** This build is newer than the licence's upgrades reach. */
    fun isBuildOutdated(license: License): Boolean = GitBuildInfoLoader.buildInfo.buildTimestampUtc.isAfter(trialStore().getCutoff(license))

    fun licenseRepository(): LicenseMessageFactory = LicenseMessageFactory(trialStore(), clock)

    /**
     * The task run once the main window shows: loads the state, makes the transitions due now and
     * starts the periodic checks (once per run).
     */
    fun startupTask(): () -> Task<Unit> = {
        object : Task<Unit>() {
            override fun call() {
                stateMachine.revalidate()
                if (started.compareAndSet(false, true)) {
                    val timer = Timer("license-checks", true)
                    val checker = LicenseExpiryChecker(stateMachine, clock, router, trialStore())
                    timer.schedule(DueTransitionsTask(checker), DUE_TRANSITIONS_PERIOD_MILLIS, DUE_TRANSITIONS_PERIOD_MILLIS)
                    timer.schedule(LicenseRefreshTask { LicenseCheckTask(checkScheduler) }, 0, DUE_TRANSITIONS_PERIOD_MILLIS)
                }
            }
        }
    }
}
