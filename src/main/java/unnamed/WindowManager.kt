/*
 * Static window-level operations built on state shared through SceneActions: hiding all windows
 * before exit, switching between the licence scene and a workspace window, refreshing
 * licence-aware scenes, and startup coordination. finishStartup counts down the shared latch on a
 * background task and clears initialized so later calls skip it, while waitForStartup blocks on
 * that latch for up to nine seconds.
 */
package unnamed

import java.util.concurrent.TimeUnit

import javafx.application.Platform
import javafx.stage.Stage
import javafx.stage.Window

object WindowManager {
    @JvmStatic
    fun exitApplication() {
        SceneActions.licenseScene = null
        // Iterates over a copy because hiding a window changes the live window list.
        for (window in ArrayList(Window.getWindows())) {
            if (window is Stage) {
                val scene = window.scene
                if (scene is Workspace2) {
                    if (scene.canClose()) {
                        window.hide()
                    } else {
                        // A workspace that refuses to close aborts the whole exit: windows already
                        // hidden stay hidden and Platform.exit is not reached.
                        return
                    }
                } else {
                    window.hide()
                }
            } else {
                window.hide()
            }
        }
        Platform.exit()
    }

    @JvmStatic
    fun toggleMainWindow(forceFront: Boolean) {
        // Nothing happens unless a licence scene exists and belongs to a Stage.
        val rl = SceneActions.licenseScene ?: return
        val rlStage = rl.window as? Stage ?: return
        val sg = findShowingDbScene()
        if (sg == null) {
            // With no workspace visible, the licence window is refreshed before it is shown, so
            // its style matches the current licence state.
            if (!rlStage.isShowing) {
                rl.refresh()
                rlStage.show()
            }
        } else {
            val sgStage = sg.window
            // With a workspace visible, the licence window is hidden, and the workspace is brought
            // to the front only when forceFront is true.
            if (forceFront && sgStage is Stage) {
                sgStage.toFront()
            }
            if (rlStage.isShowing) {
                rlStage.hide()
            }
        }
    }

    /**
     * Returns the last showing workspace in window-list order, or null if none is showing.
     */
    private fun findShowingDbScene(): Workspace2? {
        var sg: Workspace2? = null
        for (element in Window.getWindows()) {
            if (element is Stage) {
                val scene = element.scene
                if (scene is Workspace2 && scene.window.isShowing) {
                    sg = scene
                }
            }
        }
        return sg
    }

    @JvmStatic
    fun refreshProScenes() {
        for (window in Window.getWindows()) {
            val scene = window.scene
            if (scene is ProScene) {
                scene.refresh()
            }
        }
    }

    @JvmStatic
    fun revalidateLicense() {
        LicenseInfo.getLicenseHolder().revalidate()
    }

    @JvmStatic
    fun finishStartup() {
        // Acts only for a community-limited licence while the latch count is exactly one.
        if (LicenseInfo.isCommunityLimited() && SceneActions.latch.count == 1L) {
            if (SceneActions.initialized) {
                SceneActions.initialized = false
                try {
                    Background.submit {
                        SceneActions.latch.countDown()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    @JvmStatic
    fun waitForStartup() {
        try {
            // Returns after nine seconds even if the latch was never counted down.
            SceneActions.latch.await(9, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
        }
    }
}
