package unnamed

/** The companion of the Java enum CaseStyle; it has no members of its own. */
class CaseStyleCompanion(@Suppress("UNUSED_PARAMETER") marker: Any?)
