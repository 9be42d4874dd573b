package unnamed

import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState
import kotlinx.serialization.KSerializer

/**
 * Returns the [kotlinx.serialization.KSerializer] for [CommunityEvaluableState].
 */
public fun CommunityEvaluableState.Companion.serializer(): KSerializer<CommunityEvaluableState> = CommunityEvaluableStateSerializer
