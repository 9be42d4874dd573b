/*
 * Chooses which licence notice, if any, to show for a given state at the current time, returning
 * null when none applies. Trial and pro states measure the days left with DateUtil.daysBetween. An
 * expired state reports its resolved licence id, and a community state shows an activation prompt
 * depending on the supplied number source.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.CommunityState
import com.alravia.dbschema.sys.licensing.states.ExpiredState
import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.ProState
import com.alravia.dbschema.sys.licensing.states.TrialState

class LicenseMessageFactory(
    private val licenseDates: LicenseExpiryChecker2,
    private val clock: TimeSource
) {

    fun createMessage(
        state: LicenseState,
        nextInt: () -> Number,
        renewalAllowed: Boolean,
        licenseResolver: ResolverRouter
    ): LicenseCheckResult? {

        val nowDate = DateUtil.toLocalDateTime(clock.getTimeMillis())

        return when (state) {

            is TrialState -> {
                val days = DateUtil.daysBetween(nowDate, state.expirationTimestamp)
                // For example, 4 days left yields ExpiredResult(4) and 5 or more yields null;
                // negative counts also pass the test.
                if (days < 5) ExpiredResult(days) else null
            }

            is ExpiredState -> {
                val license =
                    licenseResolver.resolve(state.licenseKey)
                ExpiredMessage(
                    license.id
                )
            }

            is CommunityState -> {
                // Only values that leave remainder 3 when divided by 4 prompt, so 7 prompts and 8
                // does not; negative values give zero or negative remainders and never prompt.
                if (nextInt().toInt() % 4 == 3) ActivationNeededResult else null
            }

            is ProState -> {
                val license =
                    licenseResolver.resolve(state.licenseKey)
                val expiryCutoff =
                    licenseDates.getCutoff(license)
                val days = DateUtil.daysBetween(nowDate, expiryCutoff)
                // All three must hold: under 14 days to the cutoff, the warning not disabled (null
                // counts as enabled: an auto-renewing licence needs no warning), and renewal allowed.
                if (days < 14 && license.isAutoRenewal != true && renewalAllowed) {
                    ProExpiresSoonMessage(license.id)
                } else {
                    null
                }
            }

            else -> null
        }

    }

}
