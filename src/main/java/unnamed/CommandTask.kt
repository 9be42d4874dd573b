package unnamed

import javafx.concurrent.Task
import java.io.OutputStream
import java.io.PrintStream

/**
 * Runs a script of the DBMS notes as the shell's `shell` command (CommandRegistry, ShellContext); the
 * notes' text area gets its output and the meaning of its exit code.
 */
class CommandTask(private val dialog: DbmsNotesDialog, private val command: String) : Task<String>() {

    override fun call(): String {
        val output = ShellContext(PrintStream(OutputStream.nullOutputStream())).execute("shell $command")
        val exitCode = Regex("Exit code (\\d+)\\s*$").find(output)?.groupValues?.get(1)?.toInt() ?: 0
        return output + "${dialog.getExitCodeMessage(exitCode)}\n"
    }

    override fun succeeded() {
        dialog.notesTextArea.appendText(value)
    }
}
