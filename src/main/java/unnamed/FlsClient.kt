package unnamed

import org.apache.hc.core5.http.ClassicHttpResponse
import unnamed.HttpMethod.POST

/**
 * Handles FLS (Floating License Server) operations.
 *
 * FLS is an on-premise floating license server. This client implements
 * POST /fls operations for session lifecycle management.
 *
 * The client provides three main operations:
 * - [findSessionId]: Fetch license info and extract active session ID
 * - [bindSession]: Bind a session ID to the fetched license
 * - [unbindSession]: Unbind a session ID from the individual device
 */
class FlsClient {

    companion object {
        /**
         * Regex pattern to extract FLS_ID from form-data responses.
         *
         * Example: `FLS_ID=12345`
         */
        private val FLS_ID_PATTERN = Regex("""\QFLS_ID\E=(\d+)""")
    }

    /**
     * Fetch license information and extract the active session ID.
     *
     * Makes a POST request to `/fls` with the `USER_NAME` parameter.
     *
     * If the server response has no body or does not contain a FLS_ID, a
     * [NoLicenseFailure] is returned.
     *
     * @param userName user name sent to the server
     * @param baseUrl FLS server base URL
     * @return [SessionSuccess] when FLS_ID is found, [NoLicenseFailure] when the server response is missing it
     */
    fun findSessionId(baseUrl: String, userName: String): ActivationResult {
        // A missing body and a body without FLS_ID both give NoLicenseFailure. Only the second
        // case keeps the body as its message.
        val body = postRequest(baseUrl, unregister = false, userName = userName).body ?: return NoLicenseFailure(null)
        val sessionId = FLS_ID_PATTERN.find(body)?.groupValues?.get(1) ?: return NoLicenseFailure(body)
        val result = SessionSuccess(sessionId)
        return result
    }

    /**
     * Bind a session ID to the fetched license.
     *
     * @param baseUrl FLS server base URL
     * @param sessionId session ID to bind (from response of [findSessionId])
     */
    fun bindSession(baseUrl: String, sessionId: String) {
        // The parsed reply is discarded, so callers learn nothing from the server's answer.
        postRequest(baseUrl, unregister = false, flsId = sessionId)
    }

    /**
     * Disconnect a device from session ID.
     *
     * @param baseUrl FLS server base URL
     * @param sessionId session ID to disconnect (from response of [bindSession])
     */
    fun unbindSession(baseUrl: String, sessionId: String) {
        postRequest(baseUrl, unregister = true, flsId = sessionId)
    }

    /**
     * Make HTTP POST request to FLS server.
     *
     * @param info adds the INFO flag
     * @param log adds the LOG flag
     */
    private fun postRequest(baseUrl: String, unregister: Boolean, userName: String? = null, flsId: String? = null, info: Boolean = false, log: Boolean = false): ServerResponse {
        // Flags are added only when set, so no false value is ever sent. For unregister with flsId
        // "7", the form is UNREGISTER=true&FLS_ID=7, in insertion order.
        val formData = buildMap {
            if (unregister) {
                put("UNREGISTER", true)
            }
            if (info) {
                put("INFO", true)
            }
            if (log) {
                put("LOG", true)
            }

            // Null parameters are left out instead of being sent as the text "null".
            userName?.apply { put("USER_NAME", this) }
            flsId?.apply { put("FLS_ID", this) }
        }

        return ApiRequestBuilder(POST, "$baseUrl/fls")
            .setFormBody(formData)
            .build()
            .execute { reader, response -> parseResponse(reader, response) }
    }

    /**
     * The status code is not checked here, and interpreting the reply is left to
     * ServerResponse.parse.
     */
    private fun parseResponse(
        @Suppress("UNUSED_PARAMETER") reader: ResponseReader,
        response: ClassicHttpResponse,
    ): ServerResponse = ServerResponse.parse(response)
}
