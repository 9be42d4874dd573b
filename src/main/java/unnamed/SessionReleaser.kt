package unnamed

import org.apache.hc.core5.http.ClassicHttpResponse
import unnamed.HttpMethod.POST

/**
 * Releases (closes) a server-side session.
 *
 * Issues a `POST` request and accepts the `204 No Content`
 * reply.
 */
class SessionReleaser  {

    /** Releases [id]. */
    fun release(id: Long, apiKey: String) {
        ApiRequestBuilder(POST, url = SessionApiUrls.sessionReleaseUrl(id))
            .addHeader("X-API-Key", apiKey)
            .addHeader("Accept", "application/json")
            .build()
            .execute { reader, response -> expectNoContent(reader, response) }
    }

    private fun expectNoContent(reader: ResponseReader, response: ClassicHttpResponse) {
        // Only 204 counts as released. Any other status, including 200, goes to
        // reader.throwUnexpected(), and the body is never read.
        if (response.code != 204) reader.throwUnexpected()
    }
}
