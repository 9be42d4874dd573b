package unnamed

/** How a script is cut into statements: by a lexer over quotes and comments, or line by line. */
enum class SplitMode { LEXER, LINE }
