/*
 * Only a ProState can be due. Its key is resolved to a license, and the clock time is compared
 * with that license's cutoff.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.ProState

class LicenseRenewalChecker(
    private val keyParser: ResolverRouter,
    private val clock: TimeSource,
    private val expiryCalculator: LicenseExpiryChecker2
) {
    fun isRenewalDue(state: LicenseState): Boolean = when (state) {
        is ProState -> {
            val license = keyParser.resolve(state.licenseKey)
            val now = TimeConversions.toLocalDateTime(clock.getTimeMillis())

            // For example, with a cutoff at day 10 noon, renewal is due from just after day 7 noon
            // onward, including times past the cutoff itself.
            val cutoff = expiryCalculator.getCutoff(license)
            // renewal is due once fewer than three days remain before the cutoff
            now.isAfter(cutoff.minusDays(3))
        }

        else -> false
    }
}
