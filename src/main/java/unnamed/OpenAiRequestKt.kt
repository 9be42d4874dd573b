/*
 * Converts a conversation into an OpenAiRequest. Each message becomes one OpenAI message whose
 * role name and content type come from its MessageRole, and the other request fields pass through
 * unchanged. It also maps a numeric reasoning level to an effort string.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.conversation.message.AiMessage
import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest

fun AiConversation.toOpenAiRequest(
    model: String,
    stream: Boolean,
    store: Boolean,
    temperature: Double?,
    reasoningEffort: String?
): OpenAiRequest =
    OpenAiRequest(
        model = model,
        stream = stream,
        store = store,
        input = messages.map { it.toOpenAiMessage() },
        temperature = temperature,
        reasoningEffort = reasoningEffort
    )

private fun AiMessage.toOpenAiMessage(): OpenAiRequest.OpenAiMessage {
    // User and system text is tagged input_text, while assistant text is tagged output_text.
    val type = when (role) {
        MessageRole.USER,
        MessageRole.SYSTEM -> "input_text"

        MessageRole.ASSISTANT -> "output_text"
    }
    // A text message yields a single-element content list holding its text, tagged with the type
    // chosen above.
    val content = when (val content = this@toOpenAiMessage.content) {
        is AiContent.Text -> listOf(OpenAiRequest.OpenAiMessage.OpenAiContent(type = type, text = content.text))

    }
    return OpenAiRequest.OpenAiMessage(
        role = role.roleName(),
        content = content
    )
}

private fun MessageRole.roleName() =
    when (this) {
        MessageRole.USER -> "user"
        MessageRole.SYSTEM -> "system"
        MessageRole.ASSISTANT -> "assistant"
    }

fun Int?.reasoningEffort() = gptReasoningEffort()

/**
 * 1, 2 and 3 map to low, medium and high; any other value, including null or 0, gives null.
 */
private fun Int?.gptReasoningEffort() = when (this) {
    1 -> "low"
    2 -> "medium"
    3 -> "high"
    else -> null
}
