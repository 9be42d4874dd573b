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
            System.setProperty("app.home", Files.createTempDirectory("license-test").toString())
        }
    }

    private val start = LocalDateTime.of(2026, 3, 1, 9, 0)
    private var now = start

    private val clock = TimeSource { now.toInstant(java.time.ZoneOffset.UTC).toEpochMilli() }

    private fun load(): LicenseStateMachine =
        LicenseManager(SettingsLicenseStorage(), LicenseCache(LicenseServices.parser()), clock, LicenseServices.parser()).loadMachine()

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
        assertEquals(TrialState(start), load().state)
    }

    @Test
    fun trialPastItsPeriodFallsToCommunityThenBackToEvaluable() {
        load().startTrial()
        now = start.plusDays(15)
        val machine = load()
        check(machine)
        assertEquals(TrialState(start), machine.state, "the period ends strictly after 15 days")

        now = start.plusDays(16)
        check(machine)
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
        assertEquals(ProFloatingState("42", TrialState(start)), load().state)

        machine.floatingLicenseLost2(NoLicenseFloatingStateReason.LICENSE_SERVER_DOWN)
        val reloaded = load()
        assertInstanceOf(NoLicenseFloatingState::class.java, reloaded.state)

        reloaded.unregister2()
        assertEquals(TrialState(start), load().state)
    }

    @Test
    fun aKeyThatDoesNotVerifyLeavesTheStateAsItIs() {
        val machine = load()
        assertThrows(Exception::class.java) { machine.licenseRegistered2("ID=1\nSIGNATURE=abc") }
        assertInstanceOf(CommunityEvaluableState::class.java, machine.state)

        LicenseSettings.licenseKey.setValue("ID=1\nSIGNATURE=abc")
        assertInstanceOf(CommunityEvaluableState::class.java, load().state)
        assertEquals(null, LicenseSettings.licenseKey.getValue())
    }

    @Test
    fun unreadableStoredStateStartsACommunityPeriod() {
        LicenseSettings.envLicenseFsmState.setValue("not a stored state")
        assertEquals(CommunityState(start), load().state)
    }
}
