/*
 * Tests the licence state machine through LicenseManager.loadMachine, using a clock that the tests
 * move by reassigning now. Reloading after a transition checks that the new state was written to
 * the settings, not just held by the object. BeforeEach clears the stored state and key. The
 * companion sets app.home to a fresh temporary folder when the class initializes. Further tests
 * cover the floating licence server, its handler and the seat bookkeeping in FloatingSeats.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState
import com.alravia.dbschema.sys.licensing.states.CommunityState
import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason
import com.alravia.dbschema.sys.licensing.states.ProFloatingState
import com.alravia.dbschema.sys.licensing.states.TrialState
import java.nio.file.Files
import java.time.LocalDateTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class LicenseStateMachineTest {

    companion object {
        init {
            // Runs at class initialization, before any test touches LicenseSettings.
            System.setProperty("app.home", Files.createTempDirectory("license-test").toString())
        }
    }

    private val start = LocalDateTime.of(2026, 3, 1, 9, 0)
    /**
     * start stays fixed so expected states can name it; now is moved forward by the tests.
     */
    private var now = start

    /**
     * Reads now on every call and treats the local date-time as UTC, so reassigning now also moves
     * the clock of machines and checkers that already exist.
     */
    private val clock = TimeSource { now.toInstant(java.time.ZoneOffset.UTC).toEpochMilli() }

    private fun load(): LicenseStateMachine =
        LicenseManager(SettingsLicenseStorage(), LicenseCache(LicenseServices.parser()), clock, LicenseServices.parser()).loadMachine()

    /**
     * A new checker each call. LicenseExpiryChecker2 receives now's value at that moment, while
     * clock keeps reading it live.
     */
    private fun check(machine: LicenseStateMachine) =
        LicenseExpiryChecker(machine, clock, LicenseServices.parser(), LicenseExpiryChecker2(clock, now)).check()

    @BeforeEach
    fun clearStoredState() {
        LicenseSettings.envLicenseFsmState.clear()
        LicenseSettings.licenseKey.clear()
    }

    @Test
    fun startedTrialIsStoredAndReadBackAtTheNextStart() {
        val machine = load()
        assertInstanceOf(CommunityEvaluableState::class.java, machine.state)
        val changes = mutableListOf<LicenseState>()
        machine.addListener { _, newState -> changes.add(newState) }

        machine.startTrial()

        assertEquals(TrialState(start), machine.state)
        assertEquals(listOf<LicenseState>(TrialState(start)), changes)
        // A machine freshly loaded from storage must come back in the same trial.
        assertEquals(TrialState(start), load().state)
    }

    @Test
    fun trialPastItsPeriodFallsToCommunityThenBackToEvaluable() {
        load().startTrial()
        // At exactly 15 days the trial still holds. At 16 days, check moves the machine to a
        // CommunityState stamped with that moment. Three months and one minute later, it moves to
        // CommunityEvaluableState.
        now = start.plusDays(15)
        val machine = load()
        check(machine)
        assertEquals(TrialState(start), machine.state, "the period ends strictly after 15 days")

        now = start.plusDays(16)
        check(machine)
        // Checked on a reloaded machine, so the change must have been stored.
        assertEquals(CommunityState(now), load().state)

        val communityStart = now
        now = communityStart.plusMonths(3).plusMinutes(1)
        check(machine)
        assertInstanceOf(CommunityEvaluableState::class.java, load().state)
    }

    @Test
    fun floatingStatesKeepTheirStateAfterUnregisterThroughStorage() {
        val machine = load()
        machine.startTrial()
        machine.floatingLicenseLeased2("42")
        // The floating state wraps the TrialState it replaced; unregistering later brings that
        // trial back.
        assertEquals(ProFloatingState("42", TrialState(start)), load().state)

        machine.floatingLicenseLost2(NoLicenseFloatingStateReason.LICENSE_SERVER_DOWN)
        val reloaded = load()
        assertInstanceOf(NoLicenseFloatingState::class.java, reloaded.state)

        reloaded.unregister2()
        assertEquals(TrialState(start), load().state)
    }

    @Test
    fun floatingLicenceServerOutOfReachLosesTheLeasedLicence() {
        val machine = load()
        machine.floatingLicenseLeased2("7")
        LicenseSettings.flsHost.setValue("127.0.0.1")
        // A free loopback port with nothing listening. refresh throws, and the lease is lost with
        // reason LICENSE_SERVER_DOWN, keeping CommunityEvaluableState underneath because no trial
        // was started here.
        LicenseSettings.flsPort.setValue(java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort })
        val heartbeat = FloatingLicenseHeartbeat(machine, RegistrationPreferences(), FlsClient())

        assertThrows(RuntimeException::class.java) { heartbeat.refresh() }
        assertEquals(NoLicenseFloatingState(NoLicenseFloatingStateReason.LICENSE_SERVER_DOWN, CommunityEvaluableState()), machine.state)
        // A second refresh also throws, and the lost state must be the one found in storage.
        assertThrows(RuntimeException::class.java) { heartbeat.refresh() }
        assertInstanceOf(NoLicenseFloatingState::class.java, load().state)
    }

    @Test
    fun floatingLicenceServerDoesNotStartWithoutAFloatingLicence() {
        val e = assertThrows(RuntimeException::class.java) { FloatingLicenseServer().startServer(0) }
        assertEquals("No floating license loaded. Please load it using the command 'register'.", e.message)
    }

    @Test
    fun floatingLicenceServerWithoutFreeSeatRefusesTheLease() {
        // Port 0 lets the system pick a free loopback port. The message below shows FlsHandler
        // refusing with 0 seats, so the lease fails and the machine stays in its trial.
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/fls", FlsHandler())
        server.start()
        try {
            val machine = load()
            machine.startTrial()
            LicenseSettings.flsHost.setValue("127.0.0.1")
            LicenseSettings.flsPort.setValue(server.address.port)
            val e = assertThrows(RuntimeException::class.java) { FloatingLicenseHeartbeat(machine, RegistrationPreferences(), FlsClient()).refresh() }
            assertEquals("Could not get a floating license.\nNO_LICENSE: all 0 seats are in use", e.message)
            assertEquals(TrialState(start), machine.state)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun floatingSeatsAreLeasedUpToTheQuantityAndFreedOnRelease() {
        // With quantity 1: ann gets seat 1 at time 0, and bob is refused at 1. Presenting FLS_ID 1
        // at 2 keeps the seat, and releasing it at 3 frees it, so bob gets id 2 at 4. Ids keep
        // counting up, so at 5 plus LEASE_MILLIS cy gets id 3.
        assertEquals("FLS_ID=1", FloatingSeats.answer(mapOf("USER_NAME" to "ann"), 1, 0))
        assertEquals("NO_LICENSE: all 1 seats are in use", FloatingSeats.answer(mapOf("USER_NAME" to "bob"), 1, 1))
        assertEquals("FLS_ID=1", FloatingSeats.answer(mapOf("FLS_ID" to "1"), 1, 2))
        assertEquals("RELEASED", FloatingSeats.answer(mapOf("FLS_ID" to "1", "UNREGISTER" to "true"), 1, 3))
        assertEquals("FLS_ID=2", FloatingSeats.answer(mapOf("USER_NAME" to "bob"), 1, 4))
        assertEquals("FLS_ID=3", FloatingSeats.answer(mapOf("USER_NAME" to "cy"), 1, 5 + FloatingSeats.LEASE_MILLIS), "an unrenewed seat is free again")
    }

    @Test
    fun aKeyThatDoesNotVerifyLeavesTheStateAsItIs() {
        val machine = load()
        // A key whose signature does not verify makes licenseRegistered2 throw.
        assertThrows(Exception::class.java) { machine.licenseRegistered2("ID=1\nSIGNATURE=abc") }
        assertInstanceOf(CommunityEvaluableState::class.java, machine.state)

        // The same key placed directly in the settings is dropped at load: the state stays
        // evaluable and the stored key is cleared.
        LicenseSettings.licenseKey.setValue("ID=1\nSIGNATURE=abc")
        assertInstanceOf(CommunityEvaluableState::class.java, load().state)
        assertEquals(null, LicenseSettings.licenseKey.getValue())
    }

    @Test
    fun unreadableStoredStateStartsACommunityPeriod() {
        // An unparseable stored state is not an error: load starts a community period at the
        // current clock time.
        LicenseSettings.envLicenseFsmState.setValue("not a stored state")
        assertEquals(CommunityState(start), load().state)
    }
}
