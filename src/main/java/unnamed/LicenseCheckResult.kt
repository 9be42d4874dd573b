package unnamed

typealias EvalWrapper = LicenseCheckResult

/** The dialog offered with [ActivationNeededResult]: register a licence or start the trial. */
typealias ActivationDialog = LicenseRegistrationDialog

/**
 * A licence message to show the user, from LicenseMessageFactory.
 */
sealed interface LicenseCheckResult

/** The trial ends in [daysLeft] days. */
data class ExpiredResult(val daysLeft: Long) : LicenseCheckResult

/** A community user is asked to activate a trial or licence. */
object ActivationNeededResult : LicenseCheckResult
