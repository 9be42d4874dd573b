import com.alravia.dbschema.sys.licensing.states.ExpiredState
import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.ProState

val LicenseState.licenseKey get() = when (this) {
    is ProState -> licenseKeyText
    is ExpiredState -> licenseKey
    else -> null
}
