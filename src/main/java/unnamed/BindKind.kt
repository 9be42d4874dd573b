package unnamed

/** The forms of a bind parameter: `?`, `@name` and `{{name}}`. */
enum class BindKind { POSITIONAL, NAMED_AT, NAMED_BRACES }
