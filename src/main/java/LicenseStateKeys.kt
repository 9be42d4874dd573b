/*
 * Picks the key out of a license state: a ProState gives licenseKeyText, an ExpiredState gives
 * licenseKey, and any other state gives null.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.ExpiredState
import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.ProState

fun licenseKeyOf(state: LicenseState) = when (state) {
    is ProState -> state.licenseKeyText
    is ExpiredState -> state.licenseKey
    else -> null
}
