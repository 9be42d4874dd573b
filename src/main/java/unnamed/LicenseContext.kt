package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState
import java.time.LocalDateTime

/**
 * What a licence state sees of its machine: the state to replace and the current UTC time.
 */
interface LicenseContext {
    var currentState: LicenseState

    fun currentUtcTime(): LocalDateTime
}
