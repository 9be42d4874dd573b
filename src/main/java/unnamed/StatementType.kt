package unnamed

/** The kind of statement a [ScriptGenerator] writes. */
enum class StatementType { SELECT }
