/*
 * Streams a completion for the service's conversation from the currently selected provider,
 * appending text chunks to the answer buffer. The accumulated text is published at most once per
 * interval, timed by a shared lastFlushTime ref. Error events end the stream by throwing, and
 * completion events do nothing.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlin.jvm.internal.Ref

class ChatStreamSession(private val chatService: AiAskTask, private val lastFlushTime: Ref.LongRef) {
    suspend fun collectStream(scope: CoroutineScope) {
        val provider = AiProviderSelector.loadSelectedProvider()
        val conversation = chatService.conversation
        val stream = chatService.streamCompletion(provider, conversation)
        stream.collect { event ->
            scope.ensureActive()
            when (event) {
                is TextChunkEvent -> {
                    // With lastFlushTime at 1000, a chunk at 1150 is only buffered, while one at
                    // 1201 publishes the whole buffer.
                    chatService.answerBuffer.append(event.text)
                    // Publish the partial answer at most every 200 ms
                    if (System.currentTimeMillis() > lastFlushTime.element + 200) {
                        chatService.publishMessage(chatService.answerBuffer.toString())
                        // Text buffered after the last publish stays unpublished here if no later
                        // chunk passes the threshold.
                        lastFlushTime.element = System.currentTimeMillis()
                    }
                }
                is CompleteEvent -> {}
                is ErrorEvent -> throw event.exception
            }
        }
    }
}
