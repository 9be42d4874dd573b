package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line

/**
 * Reads an NDJSON response body and sends each line; an error status fails with its body.
 */
class NdjsonFlowLambda(private val send: suspend (String) -> Unit) : suspend (HttpResponse) -> Unit {
    override suspend fun invoke(response: HttpResponse) {
        if (!response.status.isSuccess()) throw RuntimeException("${response.status} - ${response.bodyAsText()}")
        val channel = response.bodyAsChannel()
        while (true) send(channel.readUTF8Line() ?: break)
    }
}
