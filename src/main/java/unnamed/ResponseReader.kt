/*
 * Reads response bodies, and turns an unwanted response into an exception carrying its status,
 * X-Request-Id header and body.
 */
package unnamed

import org.apache.hc.core5.http.ClassicHttpResponse
import org.apache.hc.core5.http.io.entity.EntityUtils

class ResponseReader(private val resp: ClassicHttpResponse) {

    /**
     * This reads the response passed in, not the wrapped one, and a missing entity gives "".
     */
    fun readBody(resp: ClassicHttpResponse): String {
        val e = resp.entity ?: return ""
        return EntityUtils.toString(e, Charsets.UTF_8)
    }

    fun throwUnexpected(): Nothing {
        val reqId = resp.getFirstHeader("X-Request-Id")?.value
        val bodyStr = resp.entity?.let { EntityUtils.toString(it) } ?: "<<null>>"
        throw RuntimeException("unexpected response: status=[${resp.code}], requestId=[${reqId}], body=[${bodyStr}]")
    }
}
