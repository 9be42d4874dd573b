/*
 * Runs a launch configuration by mirroring its directory into a working copy under the app root
 * and invoking docker compose or tofu there. Each public action syncs the files first, then
 * chooses its commands by config subtype. Tofu apply and destroy use a shared secrets.tfvars file
 * with auto-approve. Each command is echoed to the output callback and run to completion. Every
 * stdout and stderr line is forwarded through the log streams, tagged by its source.
 */
package unnamed

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import org.zeroturnaround.exec.ProcessExecutor

class LaunchRunner(
    // Config to launch
    private val config: LaunchConfig,
    // Output feed for stdout and stderr
    internal val output: (String) -> Unit,
) {

    // Path that the configuration is copied to when launching
    private val launchDir = AppPaths.root().resolve("launch")
        .resolve(config.group).resolve("launch").resolve(config.name)

    /**
     * The file is shared by all configs and resolved to an absolute path, because tofu runs with
     * launchDir as its working directory.
     */
    private val secretsFile = AppPaths.root().resolve("launch")
        .resolve("secrets.tfvars").toAbsolutePath()

    fun start() {
        syncFiles()
        when (config) {
            is ComposeConfig -> {
                // --detach makes compose return once the containers start, so start does not block
                // on them.
                runCompose(launchDir, "up", "--detach")
            }
            is TofuConfig -> {
                // init runs before apply so that the working copy is initialized for tofu.
                runTofu(launchDir, "init", "-no-color")
                runTofu(launchDir, "apply", "-no-color", "-auto-approve",
                    "-var-file", secretsFile.toString())
            }
        }
    }

    fun stop() {
        syncFiles()
        when (config) {
            is ComposeConfig -> {
                runCompose(launchDir, "down")
            }
            is TofuConfig -> {
                runTofu(launchDir, "destroy", "-no-color", "-auto-approve",
                    "-var-file", secretsFile.toString())
            }
        }
    }

    fun showLogs() {
        syncFiles()
        when (config) {
            is ComposeConfig -> {
                // --follow keeps streaming, so this call blocks until the compose process ends.
                runCompose(launchDir, "logs", "--no-log-prefix", "--follow")
            }
            is TofuConfig -> {
                output("Showing logs is not supported " +
                        "for Tofu launch configs\n")
            }
        }
    }

    private fun syncFiles() {
        Files.createDirectories(launchDir)

        // Remove stale files
        Files.walk(launchDir).use { paths -> paths
            .filter { it != launchDir }
            .sorted(reverseOrder<Path>())
            .forEach { current ->
                val relative = launchDir.relativize(current)
                // Entries are visited in reverse path order, so files are deleted before their
                // parent directories; any entry with no counterpart in config.dir is removed.
                val source = config.dir.resolve(relative)
                if (!Files.exists(source)) {
                    Files.delete(current)
                }
            }
        }

        // Copy changed files
        Files.walk(config.dir).use { paths -> paths
            .forEach { current ->
                val relative = config.dir.relativize(current)
                val target = launchDir.resolve(relative)
                if (Files.isDirectory(current)) {
                    // create sub folders
                    Files.createDirectories(target)
                } else {
                    // Copies a file only if it is missing or its source has a newer modification
                    // time; a target edited after the source stays unchanged.
                    if (!Files.exists(target) ||
                        (Files.getLastModifiedTime(current).toMillis()
                                > Files.getLastModifiedTime(target).toMillis())
                    ) {
                        Files.copy(current, target, StandardCopyOption.REPLACE_EXISTING)
                    }
                }
            }
        }
    }

    private fun runCompose(dir: Path, vararg args: String) {
        val command = buildList {
            addAll(listOf("docker", "compose"))
            addAll(args)
        }
        execute(command, dir)
    }

    private fun runTofu(dir: Path, vararg args: String) {
        val command = buildList {
            add("tofu")
            addAll(args)
        }
        execute(command, dir)
    }

    private fun execute(command: List<String>, dir: Path) {
        // Quoting affects only the echoed line; the command list goes to ProcessExecutor
        // unchanged. For example, the argument a b is shown as "a b".
        val escaped = command.joinToString(separator = " ") { arg ->
            if (arg.contains(' ')) {
                "\"${arg.replace("\"", "\\\"")}\""
            } else {
                arg
            }
        }
        output("$ $escaped\n")
        ProcessExecutor()
            .command(command)
            .directory(dir.toFile())
            .redirectOutput(StdoutLogStream(this))
            .redirectError(StderrLogStream(this))
            .execute()
    }
}
