package unnamed

/** The kind of a message line: plain, success or error. */
enum class MessageType { NO, SUCCESS, ERROR }
