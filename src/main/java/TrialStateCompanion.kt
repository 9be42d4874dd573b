/*
 * Makes TrialState.serializer() return TrialStateSerializer through the companion object.
 */
import com.alravia.dbschema.sys.licensing.states.TrialState
import kotlinx.serialization.KSerializer

fun TrialState.Companion.serializer(): KSerializer<TrialState> = TrialStateSerializer
