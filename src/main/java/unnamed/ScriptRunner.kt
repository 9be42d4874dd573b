/*
 * Runs Groovy scripts on the engine from EngineProvider, with the output stream bound as "out",
 * and writes "Ok" or the error text to that stream. runFilterScript removes entries from a sync
 * pair when the script evaluates to a SyncFilter. runInitScript binds the project as "project" and
 * runs its sync init script. Failures are logged and not rethrown.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.dbms.sync.model.SyncFilter
import com.alravia.dbschema.schema.Project
import groovy.lang.Binding
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets

class ScriptRunner {
    companion object {
        @JvmStatic
        fun runFilterScript(syncPair: SyncPair?, filterScript: String?, outputStream: OutputStream = System.out) {
            // A null or blank script does nothing and writes nothing to the stream.
            if (!filterScript.isNullOrBlank()) {
                val binding = Binding()
                binding.setProperty("out", outputStream)
                try {
                    val scriptResult = EngineProvider.getEngine().eval(binding, filterScript)
                    // Any other result, or a null pair, leaves the pair as it is, and "Ok" is
                    // still written.
                    if (syncPair != null && scriptResult is SyncFilter) {
                        syncPair.removeIf(scriptResult)
                    }
                    outputStream.write("Ok".toByteArray(StandardCharsets.UTF_8))
                } catch (e: Throwable) {
                    try {
                        outputStream.write((e.message ?: e.toString()).toByteArray(StandardCharsets.UTF_8))
                        ProjectOwner.logger.d(e)
                    } catch (e2: IOException) {
                        ProjectOwner.logger.d(e2)
                    }
                }
            }
        }

        @JvmStatic
        fun runInitScript(project: Project, outputStream: OutputStream = System.out) {
            if (!project.syncInitScript.isNullOrBlank()) {
                val binding = Binding()
                binding.setProperty("out", outputStream)
                binding.setVariable("project", project)
                try {
                    EngineProvider.getEngine().eval(binding, project.syncInitScript)
                    outputStream.write("Ok".toByteArray(StandardCharsets.UTF_8))
                } catch (e: Throwable) {
                    try {
                        outputStream.write((e.message ?: e.toString()).toByteArray(StandardCharsets.UTF_8))
                        ProjectOwner.logger.d(e)
                    } catch (e2: IOException) {
                        ProjectOwner.logger.d(e2)
                    }
                }
            }
        }
    }
}
