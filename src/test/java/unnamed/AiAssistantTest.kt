/*
 * Runs each provider of AiClientRegistry against an LlmServer on a free local port and checks the
 * events its stream yields. A JUnit temporary directory becomes app.home before the server starts,
 * and the SERVER_URL preference points at the server. Every question goes through ask, which puts
 * one user message in a new ConversationSession and collects the provider's flow of AiEvent into a
 * list. The text, errors and usage helpers then split that list by event type. Other tests cover
 * model lists, error messages, persisted provider settings, Markdown rendering and saved
 * conversations.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.llm.LlmServer
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

/**
 * The AI assistant's engine against the provider stand-in (stubs/llm-server), reached through each
 * provider's endpoint setting.
 */
class AiAssistantTest {
    /**
     * State shared by every test of the class, set up once before the first test and torn down
     * after the last.
     */
    companion object {
        private lateinit var server: HttpServer
        private lateinit var url: String

        @JvmStatic
        @BeforeAll
        fun start(@TempDir home: Path) {
            // Set before PreferenceStore is first touched below, so the preference written here
            // and the settings written by later tests use this directory.
            System.setProperty("app.home", home.toString())
            // Port 0 lets the OS pick a free port, which url then reads back from server.address.
            server = LlmServer.start(0)
            url = "http://127.0.0.1:${server.address.port}"
            PreferenceStore.setString("SERVER_URL", url)
        }

        /**
         * stop(0) shuts the server down without waiting for open exchanges to finish.
         */
        @JvmStatic
        @AfterAll
        fun stop() = server.stop(0)
    }

    /**
     * The usage every chat-style provider must report for the one-question exchange, compared by
     * equality in assertAnswer; localProvider is expected to report null instead.
     */
    private val usage = ChatResponse(2, 0, 0, 0, 3)

    /**
     * The defaults give a model, a key and the server's root url; a test passes null to remove
     * one, e.g. apiKey = null for the missing-key cases.
     */
    private fun config(model: String? = "stand-in-small", apiKey: String? = "key", endpoint: String? = url) =
        AiProviderConfig(apiKey = apiKey, model = model, endpointUrl = endpoint)

    /**
     * runBlocking waits until the flow completes, so every event, errors included, is in the
     * returned list in the order it was emitted.
     */
    private fun ask(provider: AiProvider, config: AiProviderConfig, text: String = "hello there"): List<AiEvent> {
        val conversation = ConversationSession(provider, null)
        conversation.send(MessageRole.USER, text)
        return runBlocking { provider.stream(config, conversation).toList() }
    }

    /**
     * Joins the streamed chunks, so the comparison does not depend on how the answer was split
     * into chunks.
     */
    private fun List<AiEvent>.text() = filterIsInstance<TextChunkEvent>().joinToString("") { it.text }

    private fun List<AiEvent>.errors() = filterIsInstance<ErrorEvent>().map { it.exception.message.orEmpty() }

    /**
     * single() fails the check unless exactly one CompleteEvent came, and this also holds for the
     * error cases, where the usage is asserted null.
     */
    private fun List<AiEvent>.usage() = filterIsInstance<CompleteEvent>().single().usage

    /**
     * The server answers with the model name, a colon and the question, so the default model and
     * the default question give the expected text.
     */
    private fun assertAnswer(events: List<AiEvent>, usage: ChatResponse?) {
        // Errors are checked first, so a failed call fails on its message rather than on an empty
        // text.
        assertEquals(emptyList<String>(), events.errors())
        assertEquals("stand-in-small: hello there", events.text())
        assertEquals(usage, events.usage())
    }

    @Test
    fun `chat-completions providers stream the answer and its usage`() {
        // Unlike the others, this config has no model and an endpoint that is a full
        // chat-completions URL with a deployment path rather than the server's root.
        val azure = config(model = null, endpoint = "$url/openai/deployments/d/chat/completions?api-version=2024-10-21")
        assertAnswer(ask(AiClientRegistry.azureProvider, azure), usage)
        for (provider in listOf(AiClientRegistry.keyModelProvider, AiClientRegistry.grokProvider, AiClientRegistry.mistralProvider, AiClientRegistry.modelApiKeyProvider)) {
            assertAnswer(ask(provider, config()), usage)
        }
    }

    @Test
    fun `OpenAI responses stream the answer and its usage`() = assertAnswer(ask(AiClientRegistry.temperatureProvider, config()), usage)

    @Test
    fun `Anthropic messages stream the answer and its usage`() = assertAnswer(ask(AiClientRegistry.customEndpointProvider, config()), usage)

    @Test
    fun `Gemini streams the answer and its usage`() = assertAnswer(ask(AiClientRegistry.secondKeyModelProvider, config()), usage)

    /**
     * localProvider runs without a key and its completion carries no usage.
     */
    @Test
    fun `Ollama streams the answer as NDJSON`() = assertAnswer(ask(AiClientRegistry.localProvider, config(apiKey = null)), null)

    @Test
    fun `model lists come from the provider`() {
        val providers = listOf(
            AiClientRegistry.temperatureProvider, AiClientRegistry.customEndpointProvider, AiClientRegistry.keyModelProvider,
            AiClientRegistry.secondKeyModelProvider, AiClientRegistry.grokProvider, AiClientRegistry.mistralProvider,
            AiClientRegistry.modelApiKeyProvider, AiClientRegistry.localProvider,
        )
        for (provider in providers) {
            // Each list must equal the server's model names sorted; the provider's toString labels
            // the provider whose list differs.
            assertEquals(LlmServer.models.sorted(), runBlocking { provider.listModels(config()) }, provider.toString())
        }
    }

    @Test
    fun `an error status or a missing key ends in the program's own message`() {
        // An unknown model makes the server answer with an error status: the message has the
        // program's prefix followed by the server's own text, and the completion still comes, with
        // null usage.
        val unknownModel = ask(AiClientRegistry.keyModelProvider, config(model = "nope"))
        assertTrue(unknownModel.errors().single().startsWith("Failed to connect to SSE endpoint"), unknownModel.errors().toString())
        assertTrue(unknownModel.errors().single().contains("model [nope] not found"))
        assertNull(unknownModel.usage())

        // localProvider reads a newline-delimited JSON stream, so its prefix differs and carries
        // the 404 status.
        val ollama = ask(AiClientRegistry.localProvider, config(model = "nope"))
        assertTrue(ollama.errors().single().startsWith("Failed to connect to NDJSON endpoint: 404"), ollama.errors().toString())

        // With no key, the fixed configuration message is the only error.
        val noKey = ask(AiClientRegistry.temperatureProvider, config(apiKey = null))
        assertEquals(listOf("Missing DbSchema account or AI API key configuration"), noKey.errors())
    }

    @Test
    fun `the subscription refuses without a licence`() {
        val provider = AiClientRegistry.defaultProvider
        // With no key and no endpoint, defaultProvider gives the same fixed message; with a key it
        // reaches the licence check and passes on that refusal.
        assertEquals(listOf("Missing DbSchema account or AI API key configuration"), ask(provider, config(apiKey = null, endpoint = null)).errors())
        assertEquals(listOf("no license associated with the API key"), ask(provider, config(endpoint = null)).errors())
    }

    @Test
    fun `the chosen provider's settings persist and its model list comes from it`() {
        val provider = AiClientRegistry.localProvider
        // The provider's properties file is written straight to the config directory, and reload
        // makes the settings read it.
        val file = AppPaths.configDir().resolve("Ollama.properties")
        Files.writeString(file, "endpoint=$url\nmodel=stand-in-large\n")
        AiProviderSettings.configFor(provider).reload()
        // The selection is saved and loaded back, so the test uses the provider as persisted
        // rather than the one in hand.
        AiProviderSelector.saveSelectedProvider(provider)

        val selected = AiProviderSelector.loadSelectedProvider()
        val config = AiProviderSettings.buildRequest(selected)
        // The request equals one built only from the file's endpoint and model values.
        assertEquals(AiProviderConfig(endpointUrl = url, model = "stand-in-large"), config)
        assertEquals("stand-in-large: hello there", ask(selected, config).text())

        // After the file is deleted, save writes it again from the reloaded values, read back here
        // with java.util.Properties.
        Files.delete(file)
        AiProviderSettings.configFor(provider).save()
        assertEquals("stand-in-large", Properties().apply { Files.newInputStream(file).use { load(it) } }["model"])

        // A new model preference, whose cache refreshModels fills with the selected provider's
        // sorted model names.
        val models = StringPreference(null, "model")
        refreshModels(models, selected)
        assertEquals(LlmServer.models.sorted(), models.cache().get())
    }

    @Test
    fun `an answer renders as a page with actions on its code blocks`() {
        // The input holds a CREATE block, a query block containing < and a Markdown table, each
        // checked below.
        val html = MarkdownRenderer().render(
            "Try:\n\n```sql\nCREATE TABLE t (id int);\n```\n\n```sql\nselect * from t where a < 1\n```\n\n| a |\n|---|\n| 1 |\n",
        )
        assertTrue(html.contains("<body class=\"dark\">"), html)
        // The page carries the sync and diagram-preview actions and the run-query action, and the
        // query's < is escaped as an entity.
        assertTrue(html.contains("aiSync(this)") && html.contains("aiPreviewDiagram(this)"), html)
        assertTrue(html.contains("select * from t where a &lt; 1") && html.contains("aiRunQuery(this)"), html)
        // The table is rendered, and no literal $htmlBody placeholder is left in the page.
        assertTrue(html.contains("<table>") && !html.contains("\$htmlBody"), html)
    }

    @Test
    fun `a conversation is saved and reopened`() {
        val provider = AiClientRegistry.localProvider
        val session = ConversationSession(provider, null)
        // One message of each role; ConversationSession was given no file, yet the one opened
        // below exists after these sends.
        session.send(MessageRole.SYSTEM, "be brief")
        session.send(MessageRole.USER, "Remember: this!")
        session.send(MessageRole.ASSISTANT, "stand-in-small: Remember: this!")

        // The file name is the first user message with its colon and exclamation mark dropped and
        // the space turned into an underscore; the title reads back with a space.
        val file = ConversationFiles.openConversation(AiClientRegistry.settingsProvider.conversationsDir.resolve("Remember_this.conversation"))
        assertEquals("Remember this", file.title)
        // Reopening from the file gives an equal message list, the system message included.
        assertEquals(session.messages, ConversationSession(provider, file).messages)
    }
}
