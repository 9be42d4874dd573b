package unnamed

import kotlin.jvm.internal.DefaultConstructorMarker

/** The companion of [HighlightColor]; it has no members of its own. */
class HighlightColorCompanion(@Suppress("UNUSED_PARAMETER") marker: DefaultConstructorMarker?)
