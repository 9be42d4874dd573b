package unnamed

import java.nio.file.Path

/**
 * Where the AI assistant keeps its conversations, under the program's data folder.
 */
class SettingsStore(dataDir: Path) {
    val conversationsDir: Path = dataDir.resolve("conversations")
}
