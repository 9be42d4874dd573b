/*
 * Base scene for licence-aware windows: refresh first adds or removes the root's "pro-inactive"
 * style class according to whether the licence state is active, then calls the subclass hook
 * onRefresh.
 */
package unnamed

import javafx.scene.Parent
import javafx.scene.Scene

typealias LicenseScene = ProScene

abstract class ProScene(root: Parent, width: Double, height: Double) : Scene(root, width, height) {

    companion object {
        val companion: ProSceneCompanion = ProSceneCompanion()
    }

    fun refresh() {
        updateProStyle()
        onRefresh()
    }

    protected abstract fun onRefresh()

    private fun updateProStyle() {
        val classes: MutableList<String> = root.styleClass
        if (LicenseInfo.getLicenseState().isActive()) {
            // Removing a class that is not present leaves the list unchanged.
            classes.remove("pro-inactive")
        } else {
            classes.add("pro-inactive")
        }
    }
}
