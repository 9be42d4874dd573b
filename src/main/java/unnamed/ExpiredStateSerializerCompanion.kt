package unnamed

import com.alravia.dbschema.sys.licensing.states.ExpiredState
import kotlinx.serialization.KSerializer

/**
 * Returns the [kotlinx.serialization.KSerializer] for [ExpiredState].
 */
public fun ExpiredState.Companion.serializer(): KSerializer<ExpiredState> = ExpiredStateSerializer
