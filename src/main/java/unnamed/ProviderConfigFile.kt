/*
 * Binds a provider's settings to "<name>.properties" in the config directory.
 */
package unnamed

class ProviderConfigFile(providerName: String) : DebugConfig(AiProviderSettings::class.java, "$providerName Configuration", true) {

    init {
        attachFile(AppPaths.instance.configDir().resolve("$providerName.properties"))
    }
}
