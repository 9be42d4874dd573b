package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.poll.GetApiKeyResponse
import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.AppAuthRequest
import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.AppAuthResponse
import org.apache.hc.core5.http.ContentType

/**
 * Client for the app-auth endpoints.
 *
 * <ul>
 *   <li>[appAuth] -- sends an [AppAuthRequest].</li>
 *   <li>[getApiKey] -- requests the API key.</li>
 * </ul>
 */
class AppAuthClient {

    /**
     * Only 201 is accepted for app-auth. Any other status is passed to reader.throwUnexpected.
     */
    private fun parseAppAuthResponse(reader: ResponseReader, response: org.apache.hc.core5.http.ClassicHttpResponse): AppAuthResponse =
        when (response.code) {
            201 -> {
                val body = reader.readBody(response)
                try {
                    HttpClientFactory.json().decodeFromString(AppAuthResponse.serializer(), body)
                } catch (e: Exception) {
                    // The raw body goes into the message so an unparseable response can be
                    // inspected, and the parse error is kept as the cause.
                    throw RuntimeException("failed to parse response body [$body]", e)
                }
            }
            else -> reader.throwUnexpected()
        }

    /**
     * The API key lookup accepts only 200. Every other status goes to throwUnexpected.
     */
    private fun parseApiKeyResponse(reader: ResponseReader, response: org.apache.hc.core5.http.ClassicHttpResponse): GetApiKeyResponse =
        when (response.code) {
            200 -> {
                val body = reader.readBody(response)
                try {
                    HttpClientFactory.json().decodeFromString(GetApiKeyResponse.serializer(), body)
                } catch (e: Exception) {
                    throw RuntimeException("failed to parse response body [$body]", e)
                }
            }
            else -> reader.throwUnexpected()
        }

    /**
     * POSTs an [AppAuthRequest] as JSON.
     *
     * @return the parsed [AppAuthResponse]; only a 201 response is accepted
     */
    fun appAuth(activationCode: String): AppAuthResponse {
        // The request is encoded with HttpClientFactory.json(), the same factory used to parse the
        // response.
        val request = AppAuthRequest(activationCode)
        // Both JSON headers are set here, while getApiKey sends neither.
        return ApiRequestBuilder(HttpMethod.POST, AccountApiUrls.appAuthUrl())
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .setBody(HttpClientFactory.json().encodeToString(AppAuthRequest.serializer(), request), ContentType.APPLICATION_JSON)
            .build()
            .execute(::parseAppAuthResponse)
    }

    /**
     * GETs the API key for the given provider and authorization ID.
     *
     * @return the parsed [GetApiKeyResponse]; only a 200 response is accepted
     */
    fun getApiKey(providerId: Long, authorizationId: String): GetApiKeyResponse =
        ApiRequestBuilder(HttpMethod.GET, AccountApiUrls.apiKeyUrl(providerId, authorizationId))
            .build()
            .execute(::parseApiKeyResponse)
}
