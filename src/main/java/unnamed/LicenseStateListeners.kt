/*
 * Keeps registered listeners in insertion order and calls each one with the old and new state; a
 * listener added twice is notified twice.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState

class LicenseStateListeners {

    private val listeners = ArrayList<LicenseListener>()

    fun addListener(listener: LicenseListener) {
        listeners.add(listener)
    }

    fun notifyStateChanged(oldState: LicenseState, newState: LicenseState) =
        listeners.forEach { it.onStateChanged(oldState, newState) }

}
