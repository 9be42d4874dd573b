package unnamed

import org.apache.hc.core5.http.ClassicHttpResponse

/**
 * A Floating License Server reply: its status and its text body (null when it has none).
 */
class ServerResponse(val code: Int, val body: String?) {
    companion object {
        fun parse(response: ClassicHttpResponse): ServerResponse =
            ServerResponse(response.code, response.entity?.let { ResponseReader(response).readBody(response) })
    }
}
