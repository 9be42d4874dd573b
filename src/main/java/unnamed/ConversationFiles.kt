/*
 * Opens existing conversation files or creates new ones, returning each wrapped in an
 * AiConversationFile. Creating a file turns the title into a file name and makes the storage
 * directory if needed. It then claims a new file, adding -1, -2 and so on to the name while one
 * already exists, and writes a version line into it.
 */
package unnamed

import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path
import java.text.Normalizer
import kotlin.io.path.writeText

object ConversationFiles {
    fun openConversation(dir: Path): AiConversationFile {
        if (!Files.exists(dir)) {
            throw IllegalArgumentException("Conversation file does not exist: [$dir]");
        }
        return AiConversationFile(dir);
    }

    fun createConversation(dir: Path, title: String): AiConversationFile {
        val filePath = createConversationFile(title, dir);
        filePath.writeText("version: 1\n");
        return AiConversationFile(filePath);
    }

    private fun createConversationFile(title: String, storageDir: Path): Path {
        val baseName = sanitizeFileName(title)
        var fName = baseName + ".conversation"

        Files.createDirectories(storageDir);
        var path = storageDir.resolve(fName);
        var counter = 1;

        while (true) {
            try {
                // createFile throws if the file already exists, so a name another caller took
                // first sends the loop on to the next numbered name.
                return Files.createFile(path)
            } catch (e: FileAlreadyExistsException) {
                path = storageDir.resolve("$baseName-$counter.conversation")
                counter++
            }
        }
    }

    // Normalizes the title to NFD, cleans it up, keeps at most 50 characters and falls back to "Unnamed"
    private fun sanitizeFileName(title: String): String {
        val decomposed = Normalizer.normalize(title, Normalizer.Form.NFD)
        val stripped = AiConversationFile.removedCharsRegex.replace(decomposed, "")
        return AiConversationFile.replacedCharsRegex.replace(stripped, "_")
            .take(50)
            .trim('_')
            .ifBlank { "Unnamed" }
    }

}
