/*
 * Reads a response body line by line, passing each line to a suspending handler.
 */
package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readLine

internal class ResponseLineReader(
    private val handler: suspend (String) -> Unit
) {
    suspend fun consumeLines(response: HttpResponse) {
        val channel = response.bodyAsChannel()
        while (!channel.isClosedForRead) {
            // Null lines are skipped, and the loop exits once the channel closes.
            channel.readLine()?.let { line ->
                handler(line)
            }
        }
    }
}
