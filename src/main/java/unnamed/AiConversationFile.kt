package unnamed

import com.alravia.common_ai.conversation.message.AiMessage
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.appendText
import kotlin.text.Regex

/**
 * Represents a single AI conversation file.
 *
 * File format:
 *  ```
 *    version: 1
 *    <encoded message>
 *    <encoded message>
 *  ```
 *
 *  Each line (after the version header) contains an encoded [AiMessage].
 */
class AiConversationFile internal constructor(rawPath: Path) {

    /** Absolute normalized path to the conversation file. */
    private val path: Path = rawPath.toAbsolutePath().normalize()

    /**
     * User‑friendly conversation title, derived from the file name.
     *
     * The `_` characters are replaced with spaces and the extension omitted.
     */
    val title: String by lazy { titleFromFileName(rawPath) }

    /** Appends a single message to the conversation file. */
    fun appendMessage(message: AiMessage) {
        // Only message lines are appended. The version header must already be the file's first
        // line.
        path.appendText(formatLine(message))
    }

    /** Appends multiple messages to the conversation file. */
    fun appendMessages(messages: List<AiMessage>) {
        // All messages are written in a single append. An empty list appends an empty string.
        val joined: String = messages.joinToString(separator = "", transform = { formatLine(it) })
        path.appendText(joined)
    }

    /** Reads the whole conversation file and returns a list of messages. */
    fun readMessages(): List<AiMessage> {
        // useLines closes the file after reading, including when an exception is thrown.
        return path.toFile().useLines { lines ->
            val iterator: Iterator<String> = lines.iterator()
            // A file without even a header line is rejected.
            if (!iterator.hasNext()) {
                throw RuntimeException("Conversation file is empty: [$path]")
            }


            // The first line must start with "version: ", and the trimmed rest must be "1".
            // "version: 1 " passes, while "version:1" is reported as a missing version line.
            iterator.next()
                .takeIf { it.startsWith("version: ") }
                ?.substringAfter("version: ")
                ?.trim()
                ?.toString()
                ?.let { version ->
                    if (version != "1") throw RuntimeException("Unsupported conversation file version: [$version] in [$path]")
                } ?: throw RuntimeException("Invalid conversation file format: missing version line in [$path]")

            val result: MutableList<AiMessage> = mutableListOf<AiMessage>()
            while (iterator.hasNext()) {
                val line: String = iterator.next()
                // Blank lines, such as a trailing one, are skipped.
                if (line.isBlank()) continue
                try {
                    // One undecodable line fails the whole read. No partial list is returned.
                    result.add(AiMessageJson.fromJson(line))
                } catch (e: Exception) {
                    throw RuntimeException("Failed to decode message from line: [$line] in file [$path]", e)
                }
            }

            result
        }
    }

    /** Removes the conversation file from the file system. */
    fun delete() {
        // Throws if the file no longer exists.
        Files.delete(path)
    }

    override fun toString(): String {
        return "AiConversationFile(path=$path, title='$title')"
    }

    // -----------------------------------------------------------------
    // Helper functions
    // -----------------------------------------------------------------
    companion object {
        /** Matches runs of non-ASCII characters. */
        internal val removedCharsRegex = Regex("[^\\p{ASCII}]+")

        /** Matches runs of characters outside `[a-zA-Z0-9_-]`. */
        internal val replacedCharsRegex = Regex("[^a-zA-Z0-9_-]+")

        /**
         * Only the part after the last dot is dropped. "my_chat.v2.json" gives "my chat.v2", and a
         * name without a dot is kept whole.
         */
        private fun titleFromFileName(path: Path): String {
            return path.fileName.toString()
                .substringBeforeLast('.')
                .replace('_', ' ')
        }

        private fun formatLine(message: AiMessage): CharSequence {
            // One message per line, so the encoded form must not contain a raw newline.
            return AiMessageJson.toJson(message) + "\n"
        }
    }
}
