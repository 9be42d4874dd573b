/*
 * Stores the chosen provider as its toString text under the "AI_PROVIDER" property and resolves it
 * back by matching that text against a fixed list.
 */
package unnamed

object AiProviderSelector {

    private val selectedProperty = ConfigProperty("AI_PROVIDER")
    private val providers = listOf(
        AiClientRegistry.customEndpointProvider,
        AiClientRegistry.temperatureProvider,
        AiClientRegistry.secondKeyModelProvider,
        AiClientRegistry.keyModelProvider,
        AiClientRegistry.defaultProvider,
        AiClientRegistry.temperatureProvider,
        AiClientRegistry.azureProvider,
        AiClientRegistry.customEndpointProvider,
        AiClientRegistry.keyModelProvider,
        AiClientRegistry.secondKeyModelProvider,
        AiClientRegistry.grokProvider,
        AiClientRegistry.localProvider,
        AiClientRegistry.mistralProvider,
        AiClientRegistry.modelApiKeyProvider,
    )

    fun loadSelectedProvider(): AiProvider {
        // The first list entry whose text matches wins; no match, or no stored value, falls back
        // to defaultProvider.
        return providers.firstOrNull { it.toString() == selectedProperty.getValue() }
            ?: AiClientRegistry.defaultProvider
    }

    fun saveSelectedProvider(provider: AiProvider) {
        selectedProperty.setValue(provider.toString())
    }

    /**
     * True only when the subscription provider is in effect and no account is registered.
     */
    fun isDefaultProviderActive(): Boolean {
        return loadSelectedProvider() is SubscriptionAiProvider
                && !LicenseSettings.instance.isAccountRegistered()
    }
}
