/*
 * Turns one text message into markup for display. System messages yield nothing. User text is
 * escaped and wrapped in a question-bubble div with line breaks. Assistant text passes through
 * unchanged, followed by a blank line. Any content that is not text throws
 * NoWhenBranchMatchedException.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.conversation.message.AiMessage
import kotlin.NoWhenBranchMatchedException

object MessageHtmlRenderer {
    fun toHtml(message: AiMessage): String {
        val content = message.content
        if (content is AiContent.Text) {
            val s = content.text
            val s2 = when (message.role) {
                MessageRole.SYSTEM -> ""
                MessageRole.USER -> {
                    // The question's lines break inside the bubble, so a blank line in it can't end the HTML block early.
                    "\n<div class='question-bubble'>${escapeHtml(s).replace("\n", "<br>")}</div>\n\n"
                }
                MessageRole.ASSISTANT -> {
                    "${s}\n\n"
                }
            }
            return s2
        }
        throw NoWhenBranchMatchedException()
    }

    /**
     * Escaping runs before newlines become <br>, so the inserted tags stay markup. For example,
     * "a<b" becomes "a&lt;b".
     */
    private fun escapeHtml(text: String): String {
        val sb = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
