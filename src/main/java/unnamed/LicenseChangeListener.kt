package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState

import javafx.application.Platform

/**
 * Listener for license state changes.
 * On change, requests a UI refresh operation, either immediately on the JavaFX thread or
 * by scheduling it with [Platform.runLater].
 */
class LicenseChangeListener : LicenseListener {
    /**
     * Called when license state changes. Refreshes the license information.
     */
    override fun onStateChanged(oldState: LicenseState, newState: LicenseState) {
        // The refresh is always run on the JavaFX thread, since it may update scene state and the
        // change can arrive on another thread.
        runOnFxThread {
            refreshLicense()
        }
    }

    /**
     * Refreshes every licence-aware window, whose refresh updates its licence button.
     */
    private fun refreshLicense() {
        WindowManager.refreshProScenes()
    }
}
