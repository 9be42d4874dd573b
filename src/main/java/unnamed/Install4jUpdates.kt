package unnamed

import com.install4j.api.launcher.ApplicationLauncher
import com.install4j.api.update.ApplicationDisplayMode
import com.install4j.api.update.UpdateCheckRequest
import com.install4j.api.update.UpdateChecker

/**
 * Updates of the installed program through the install4j runtime: the update descriptor is read
 * from the setting "updatesUrl" (default in Install4jUpdates.properties).
 */
object Install4jUpdates {
    private val settings = ConfigLoader(Install4jUpdates::class)

    @JvmStatic
    fun isUpdateAvailable(): Boolean {
        val url = PreferenceStore.getString("updatesUrl", settings.getMessage("updates.url"))
        return UpdateChecker.getUpdateDescriptor(UpdateCheckRequest(url).applicationDisplayMode(ApplicationDisplayMode.UNATTENDED)).possibleUpdateEntry != null
    }

    /** Starts the installer's updater application, which replaces this program. */
    @JvmStatic
    fun launchUpdater() {
        ApplicationLauncher.launchApplication(settings.getMessage("updater.id"), null, false, LauncherCallback())
    }
}
