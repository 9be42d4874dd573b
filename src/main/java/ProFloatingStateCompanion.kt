/*
 * Makes ProFloatingState.serializer() return ProFloatingStateSerializer, so callers reach it
 * through the companion.
 */
import com.alravia.dbschema.sys.licensing.states.ProFloatingState
import kotlinx.serialization.KSerializer

fun ProFloatingState.Companion.serializer(): KSerializer<ProFloatingState> = ProFloatingStateSerializer
