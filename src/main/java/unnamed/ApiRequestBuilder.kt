/*
 * Wraps an Apache HttpClient ClassicRequestBuilder so that each request it builds starts with four
 * build-information headers taken from GitBuildInfoLoader.buildInfo. Callers then add headers and
 * a string or form-encoded body through chained calls, and build wraps the finished request in an
 * HttpCall.
 */
package unnamed

import java.nio.charset.Charset
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity
import org.apache.hc.core5.http.ContentType
import org.apache.hc.core5.http.io.entity.StringEntity
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder
import org.apache.hc.core5.http.message.BasicNameValuePair

/**
 * Builder for API requests that carry the build information headers.
 */
@Suppress("unused")
class ApiRequestBuilder(method: HttpMethod, url: String) {

    /**
     * The build headers are added at construction, so they come before any header a caller adds
     * later through addHeader.
     */
    private val builder = ClassicRequestBuilder.create(method.name).setUri(url)
        .also {
            GitBuildInfoLoader.buildInfo.run {
                it.addHeader("X-DbSchema-Git-Hash",          commitHash)
                it.addHeader("X-DbSchema-Git-Branch",        branchName)
                it.addHeader("X-DbSchema-Build-Timestamp",   buildTimestampUtc.toString())
                it.addHeader("X-DbSchema-Built-By-User",     builtByUser)
            }
        }

    fun addHeader(name: String, value: String): ApiRequestBuilder {
        builder.addHeader(name, value)
        return this
    }

    fun setBody(body: String, type: ContentType): ApiRequestBuilder {
        builder.setEntity(StringEntity(body, type))
        return this
    }

    fun setFormBody(map: Map<String, Any?>, charset: Charset = Charsets.UTF_8): ApiRequestBuilder {
        // Each value goes through a string template, so a null value is sent as the text "null".
        val pairs = map.map { BasicNameValuePair(it.key, "${it.value}") }
        builder.setEntity(UrlEncodedFormEntity(pairs, charset))
        return this
    }

    fun build(): HttpCall {
        return HttpCall(request = builder.build())
    }
}
