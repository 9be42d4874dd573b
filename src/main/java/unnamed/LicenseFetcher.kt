package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.GetLicenseResponse
import org.apache.hc.core5.http.ClassicHttpResponse
import unnamed.HttpMethod.POST

/**
 * Fetches a [GetLicenseResponse] description from the
 * server-side licensing API.
 *
 * The endpoint returns the license descriptor in a JSON body.
 * The API key and the license identifier are passed as input.
 */
class LicenseFetcher {

    /** Fetches the cloud license payload for [licenseId]. */
    fun fetch(apiKey: String, licenseId: String): GetLicenseResponse =
        ApiRequestBuilder(POST, url = LicenseApiUrls.licenseUrl(licenseId))
            .addHeader("X-API-Key", apiKey)
            .addHeader("Accept", "application/json")
            .build()
            .execute { reader, response -> parseLicense(reader, response) }

    private fun parseLicense(
        reader: ResponseReader,
        response: ClassicHttpResponse,
    ): GetLicenseResponse {
        // Any status other than 200 goes to reader.throwUnexpected() before the body is read, so
        // the decode step only ever sees 200 replies.
        if (response.code != 200) reader.throwUnexpected()
        val body = reader.readBody(response)
        // Any decode failure is wrapped together with the raw body text, so malformed or
        // mismatched replies can be seen in the resulting error.
        try {
            return HttpClientFactory.json().decodeFromString(GetLicenseResponse.serializer(), body)
        } catch (e: Exception) {
            throw RuntimeException("failed to parse response body [$body]", e)
        }
    }
}
