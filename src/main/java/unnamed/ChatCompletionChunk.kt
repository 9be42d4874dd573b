/*
 * Gives GrokEvent a second name, ChatCompletionChunk; both denote the same type.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokEvent

typealias ChatCompletionChunk = GrokEvent
