package unnamed

/**
 * Where the licence state machine keeps its state, as JSON text.
 */
interface LicenseStorage {
    fun getStoredState(): String?

    fun saveState(state: String)
}
