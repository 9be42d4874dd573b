package unnamed

/**
 * The account server's address, stored under the preference `SERVER_URL`.
 */
object ServerSettings {
    @JvmStatic
    val instance: ServerSettings get() = this

    fun serverUrl(): String = PreferenceStore.getString("SERVER_URL", "")
}
