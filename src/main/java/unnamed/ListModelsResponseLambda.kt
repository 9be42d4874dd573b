/*
 * Takes the response to a model-listing request and returns its body text, throwing a
 * RuntimeException with status and body for anything other than 200 OK.
 */
package unnamed

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class ListModelsResponseHandler {
    suspend operator fun invoke(response: HttpResponse): String {
        if (response.status != HttpStatusCode.OK) {
            throw RuntimeException("failed to list OpenAi models: " + response.status + " - " + response.bodyAsText())
        }
        return response.bodyAsText()
    }
}
