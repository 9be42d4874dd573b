package unnamed

import org.apache.hc.core5.http.ClassicHttpResponse
import unnamed.HttpMethod.POST

/**
 * Checks whether a session is still active.
 *
 * Issues a `POST` request and interprets the boolean reply.
 */
class SessionStatusChecker {

    /**
     * Returns `true` if [id] is currently active, `false` otherwise.
     */
    fun isActive(id: Long, apiKey: String): Boolean =
        ApiRequestBuilder(POST, url = SessionApiUrls.sessionStatusUrl(id))
            .addHeader("X-API-Key", apiKey)
            .addHeader("Accept", "application/json")
            .build()
            .execute { reader, response -> parseBoolean(reader, response) }

    private fun parseBoolean(
        reader: ResponseReader,
        response: ClassicHttpResponse,
    ): Boolean {
        // Any status other than 200 is handed to reader.throwUnexpected() before the body is read.
        if (response.code != 200) reader.throwUnexpected()
        val body = reader.readBody(response)
        // Only the exact text "true" or "false" is accepted. Other casing or surrounding
        // whitespace gives null, which becomes an exception.
        return body.toBooleanStrictOrNull()
            ?: throw RuntimeException("unexpected response body [$body]")
    }
}
