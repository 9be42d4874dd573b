/*
 * Starts Groovy completion and signature requests for a code editor on a background task and holds
 * the state those tasks share. Each request clears old diagnostics, overlays and popup items
 * before a CompletionTask is run. The companion supplies one fixed document URI reused by every
 * request, and a GroovyServices built once, on first use, with a classpath found from where this
 * class was loaded.
 */
package unnamed

import java.io.File
import javafx.concurrent.Task
import javafx.scene.control.MenuItem
import net.prominic.groovyls.GroovyServices
import org.apache.logging.log4j.LogManager
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.TextDocumentIdentifier

class CompletionService : CompletionProvider {
    private var currentTask: Task<*>? = null
    /**
     * Filled by DiagnosticsClient during a task and read in CompletionTask.succeeded; cleared at
     * the start of each request.
     */
    val diagnostics = mutableSetOf<Diagnostic>()

    override fun onCompletionRequest(
        editor: CodeEditor,
        popup: SuggestionPopup,
        kind: CompletionKind,
        silent: Boolean
    ) {
        // While the previous task is still running, the new request is dropped rather than queued.
        if (currentTask?.isRunning == true) {
            return
        }

        diagnostics.clear()
        editor.document().clearOverlays()
        editor.syncText()

        popup.items.clear()

        val line = editor.document().cursor.line
        val character = editor.document().cursor.character

        if (!silent) {
            popup.items.add(MenuItem("Please wait..."))
            popup.showPopup()
        }

        currentTask = CompletionTask(editor, line, character, kind, this, popup, silent)

        editor.messages.runTask(currentTask!!)
    }

    companion object {
        val logger =
            LogWrapper(LogManager.getLogger(CompletionService::class.java.name))
        val documentId: TextDocumentIdentifier = TextDocumentIdentifier(
            AppPaths.completionWorkspaceDir()
                .resolve("Completion.groovy")
                .toUri()
                .toString()
        )

        val servicesLazy = lazy {
            val classpath = mutableListOf<String>()
            val factory = CustomizedUnitFactory()
            // A file means the code came from a jar, and a directory means loose classes; either
            // way, the files found become extra compile classpath for the language server.
            val source = File(CompletionService::class.java.protectionDomain.codeSource.location.toURI())
            if (source.isFile) {
                // loaded from a jar: add it and every file next to it
                classpath.add(source.absolutePath)
                source.parentFile.listFiles()?.forEach {
                    if (it.isFile) {
                        classpath.add(it.absolutePath)
                    }
                }
            } else if (source.isDirectory) {
                // loaded from a classes directory: add the jars from app-libs
                val libs = source.parentFile?.parentFile?.resolve("app-libs")
                libs?.listFiles()?.forEach {
                    if (it.isFile && it.name.endsWith(".jar")) {
                        classpath.add(it.absolutePath)
                    }
                }
            }
            factory.apply { setAdditionalClasspathList(classpath) }
            GroovyServices(factory).apply { setWorkspaceRoot(AppPaths.completionWorkspaceDir()) }
        }

    }
}
