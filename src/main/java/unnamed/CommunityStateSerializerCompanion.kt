package unnamed

import com.alravia.dbschema.sys.licensing.states.CommunityState
import kotlinx.serialization.KSerializer

/**
 * Returns the [kotlinx.serialization.KSerializer] for [CommunityState].
 */
public fun CommunityState.Companion.serializer(): KSerializer<CommunityState> = CommunityStateSerializer
