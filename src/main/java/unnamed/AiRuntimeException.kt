/*
 * Unchecked exception that wraps a message and an optional underlying cause.
 */
package unnamed

class AiRuntimeException(message: String, cause: Throwable?) : RuntimeException(message, cause)
