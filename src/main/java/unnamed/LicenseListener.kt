/*
 * Told of each licence state change, with the old and new state.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState

fun interface LicenseListener {
    fun onStateChanged(oldState: LicenseState, newState: LicenseState)
}
