/*
 * Runs a request on a newly built client with 30-second connect and response timeouts, and closes
 * the client when done.
 */
package unnamed

import java.util.concurrent.TimeUnit

import org.apache.hc.client5.http.config.RequestConfig
import org.apache.hc.core5.http.ClassicHttpRequest
import org.apache.hc.core5.http.ClassicHttpResponse

class HttpCall(private val request: ClassicHttpRequest) {

    fun <T> execute(block: (ResponseReader, ClassicHttpResponse) -> T): T {
        val requestConfig = RequestConfig.custom()
            .setConnectTimeout(30, TimeUnit.SECONDS)
            .setResponseTimeout(30, TimeUnit.SECONDS)
            .build()
        return HttpClientFactory.newClientBuilder()
            .setDefaultRequestConfig(requestConfig)
            .build()
            .use { httpClient ->
                httpClient.execute(request) { resp -> block(ResponseReader(resp), resp) }
            }
    }
}
