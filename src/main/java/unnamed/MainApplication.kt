package unnamed

import javafx.application.Application
import javafx.stage.Stage
import java.io.File

/**
 * The program: the build in the log, the welcome window, opening the file named by the first argument, if any; licence
 * changes refresh it.
 */
class MainApplication : Application() {
    /** Driver updates downloaded during the last run move into place before any driver loads. */
    override fun init() = DriverDirCleaner.removeIncompleteDirs()

    override fun start(stage: Stage) {
        VersionReporter.logBuildInfo()
        ProScene.companion.registerLicenseListener()
        MainScene(stage, parameters.unnamed.firstOrNull()?.let { File(it) })
    }

    override fun stop() = WindowManager.exitApplication()
}
