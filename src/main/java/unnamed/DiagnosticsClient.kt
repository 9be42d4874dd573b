/*
 * Language-server client used only to collect diagnostics: every other callback does nothing, and
 * message requests get a null future.
 */
package unnamed

import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.services.LanguageClient

class DiagnosticsClient(private val provider: CompletionService) : LanguageClient {

    override fun telemetryEvent(`object`: Any) {

    }

    override fun showMessageRequest(requestParams: ShowMessageRequestParams): CompletableFuture<MessageActionItem>? {
        return null
    }

    override fun showMessage(messageParams: MessageParams) {

    }

    override fun publishDiagnostics(params: PublishDiagnosticsParams) {
        // Diagnostics from repeated publishes accumulate in the provider's set until the next
        // request clears it.
        provider.diagnostics.addAll(params.diagnostics)
    }

    override fun logMessage(message: MessageParams) {

    }
}
