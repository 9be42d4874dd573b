/*
 * Calls each licensing client against the server started by LicenceServerStandIn and checks that
 * each returns its refusal. The clients covered are activation, deactivation, account sign-in,
 * licence fetch, session status and release, renewal, and the floating heartbeat, which is run
 * through the check scheduler. BeforeAll points app.home at a fresh temporary folder when it is
 * unset. It then starts the server, which start launches at most once per JVM.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationErrorCode
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationErrorCode
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorActivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorDeactivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.poll.UnauthenticatedGetApiKeyResponse
import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.ErrorAppAuthResponse
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorNoLicenseAvailableResponse
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingState
import java.nio.file.Files
import java.time.LocalDate
import java.time.LocalDateTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** Each client against the licence server stand-in, which refuses everything. */
class LicenceClientsRefusalTest {

    companion object {
        @JvmStatic
        @BeforeAll
        fun startServer() {
            if (System.getProperty("app.home") == null) System.setProperty("app.home", Files.createTempDirectory("license-clients").toString())
            LicenceServerStandIn.start()
        }
    }

    /**
     * Sent as the key text alongside the parsed key below to activation, deactivation and renewal.
     * Both describe key K-1 with one seat.
     */
    private val keyText = "ID=K-1\nSEAT_NUMBER=1\nVALID_UNTIL_DATE=2030-01-01\nSIGNATURE=c2lnbmF0dXJl"

    private val key = RegularLicenseKey("K-1", LocalDate.of(2030, 1, 1), false, false, LicenseType.COMMERCIAL, ActivationType.PURCHASE,
        "someone@example.org", LicenseSourceLegacy.MANUAL, "", "", LocalDateTime.of(2025, 1, 1, 0, 0), 1)

    @Test
    fun activationAndDeactivationAreRefused() {
        // The cast fails the test with ClassCastException if the client returns anything other
        // than the error response type.
        val activation = LicenseActivationClient.activate(keyText, key, "profile-1", null)
        assertEquals(ActivationErrorCode.LICENSE_KEY_NOT_FOUND, (activation as ErrorActivationResponse).errorCode)

        val deactivation = LicenseActivationClient.deactivate(keyText, key, "profile-1")
        assertEquals(DeactivationErrorCode.ACTIVATION_NOT_FOUND, (deactivation as ErrorDeactivationResponse).errorCode)
    }

    @Test
    fun accountSignInIsRefused() {
        val client = AppAuthClient()
        val login = client.appAuth("someone@example.org")
        assertEquals("No account is registered under this e-mail address.", (login as ErrorAppAuthResponse).message)
        assertInstanceOf(UnauthenticatedGetApiKeyResponse::class.java, client.getApiKey(7, "123456"))
    }

    @Test
    fun periodicAccountCheckTakesBackAFloatingSeatTheServerNoLongerHolds() {
        // Stored machine state is cleared, so loadMachine starts fresh. The settings select
        // account registration with an API key.
        LicenseSettings.envLicenseFsmState.clear()
        LicenseSettings.registrationMethod.setValue(RegistrationMethod.ACCOUNT.name)
        LicenseSettings.dbsAccountApiKey.setValue("api-key")
        // The clock is fixed at 1,000,000 ms and the scheduler is given an interval of 60,000 ms.
        val clock = TimeSource { 1_000_000L }
        val parser = LicenseServices.parser()
        val machine = LicenseManager(SettingsLicenseStorage(), LicenseCache(parser), clock, parser).loadMachine()
        // Leases floating seat 5, giving the machine a floating state that the heartbeat can take
        // back.
        machine.floatingLicenseLeased2("5")
        val scheduler = LicenseCheckScheduler(clock, 60_000, RegistrationPreferences(),
            LicenseRenewer(machine, parser, RenewedLicenseClient(), LicenseRenewalChecker(parser, clock, LicenseServices.trialStore())),
            LicenseRenewal(machine, RegistrationPreferences(), LicenseFetcher(), SessionStatusChecker()),
            FloatingLicenseHeartbeat(machine, RegistrationPreferences(), FlsClient()))

        // One pass of the due checks. The server does not hold seat 5, so the machine must end in
        // NoLicenseFloatingState.
        scheduler.checkIfDue()

        assertInstanceOf(NoLicenseFloatingState::class.java, machine.state)
        // Puts the shared settings back, so later tests do not start with account registration.
        LicenseSettings.registrationMethod.setValue(RegistrationMethod.NONE.name)
        LicenseSettings.dbsAccountApiKey.clear()
    }

    @Test
    fun accountLicenceSessionAndRenewalCallsGetNothing() {
        // Each call must come back empty-handed without throwing: an error response, false, a
        // release that returns normally, and an empty string from renew.
        assertInstanceOf(ErrorNoLicenseAvailableResponse::class.java, LicenseFetcher().fetch("api-key", "profile-1"))
        assertFalse(SessionStatusChecker().isActive(3, "api-key"))
        SessionReleaser().release(3, "api-key")
        assertEquals("", RenewedLicenseClient().renew(keyText, key))
    }
}
