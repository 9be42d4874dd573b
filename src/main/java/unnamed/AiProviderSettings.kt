/*
 * Keeps each provider's settings in its own ProviderConfigFile, named by that provider's
 * configName, with string and double settings read from it. The init block turns each model
 * setting into a lazily fetched model list. buildRequest gathers a provider's current values into
 * an AiProviderConfig, which isReady and the model fetches both use. Accessing this object first
 * initializes AiClientRegistry, whose providers supply the file names.
 */
package unnamed

object AiProviderSettings {

    private val azureConfig = ProviderConfigFile(AiClientRegistry.azureProvider.configName())
    private val azureApiKey = azureConfig.stringSetting("apiKey")
    private val azureEndpoint = azureConfig.stringSetting("endpoint")
    private val azureDeployment = azureConfig.stringSetting("deployment")

    private val customEndpointConfig = ProviderConfigFile(AiClientRegistry.customEndpointProvider.configName())
    private val customApiKey = customEndpointConfig.stringSetting("apiKey")
    private val customModel = customEndpointConfig.stringSetting("model")
    private val customEndpointUrl = customEndpointConfig.stringSetting("customEndpoint")

    private val keyModelConfig = ProviderConfigFile(AiClientRegistry.keyModelProvider.configName())
    private val keyModelApiKey = keyModelConfig.stringSetting("apiKey")
    private val keyModelModel = keyModelConfig.stringSetting("model")
    private val keyModelEndpoint = keyModelConfig.stringSetting("endpoint")

    private val secondKeyModelConfig = ProviderConfigFile(AiClientRegistry.secondKeyModelProvider.configName())
    private val secondApiKey = secondKeyModelConfig.stringSetting("apiKey")
    private val secondModel = secondKeyModelConfig.stringSetting("model")
    private val secondEndpoint = secondKeyModelConfig.stringSetting("endpoint")

    private val grokConfig = ProviderConfigFile(AiClientRegistry.grokProvider.configName())
    private val grokApiKey = grokConfig.stringSetting("apiKey")
    private val grokModel = grokConfig.stringSetting("model")
    private val grokEndpoint = grokConfig.stringSetting("endpoint", "https://api.x.ai")

    private val mistralConfig = ProviderConfigFile(AiClientRegistry.mistralProvider.configName())
    private val mistralApiKey = mistralConfig.stringSetting("apiKey")
    private val mistralModel = mistralConfig.stringSetting("model")
    private val mistralEndpoint = mistralConfig.stringSetting("endpoint", "https://api.mistral.ai")

    private val temperatureConfig = ProviderConfigFile(AiClientRegistry.temperatureProvider.configName())
    private val temperatureApiKey = temperatureConfig.stringSetting("apiKey")
    private val temperatureModel = temperatureConfig.stringSetting("model")
    private val temperatureEndpoint = temperatureConfig.stringSetting("endpoint")
    /**
     * Temperature is a double setting, and buildRequest reads it through value rather than
     * effectiveValue.
     */
    private val temperatureSetting = temperatureConfig.doubleSetting("temperature", 0.0, 1.0)

    private val localConfig = ProviderConfigFile(AiClientRegistry.localProvider.configName())
    /**
     * The local provider has no API key setting; its request carries only endpoint and model.
     */
    private val localEndpoint = localConfig.stringSetting("endpoint", "http://localhost:11434")
    private val localModel = localConfig.stringSetting("model")

    private val modelApiKeyConfig = ProviderConfigFile(AiClientRegistry.modelApiKeyProvider.configName())
    private val modelApiKey = modelApiKeyConfig.stringSetting("apiKey")
    private val modelName = modelApiKeyConfig.stringSetting("model")
    private val modelEndpoint = modelApiKeyConfig.stringSetting("endpoint")
    private val modelTemperature = modelApiKeyConfig.doubleSetting("temperature", 0.0, 1.0)

    /**
     * Only the default provider's config and model setting are public.
     */
    val defaultConfig: DebugConfig = ProviderConfigFile(AiClientRegistry.defaultProvider.configName())
    val defaultModel: StringPreference = defaultConfig.stringSetting("model")

    /**
     * init runs after all property initializers above, so every setting exists before
     * refreshModels touches it.
     */
    init {
        // The settings for this provider have no model setting, so this provider gets no
        // refreshModels call.
        azureConfig.reload()

        // Each call only installs a supplier; no model list is fetched until a setting's value is
        // asked for.
        refreshModels(localModel, AiClientRegistry.localProvider)
        refreshModels(customModel, AiClientRegistry.customEndpointProvider)
        refreshModels(keyModelModel, AiClientRegistry.keyModelProvider)
        refreshModels(secondModel, AiClientRegistry.secondKeyModelProvider)
        refreshModels(grokModel, AiClientRegistry.grokProvider)
        refreshModels(mistralModel, AiClientRegistry.mistralProvider)
        refreshModels(temperatureModel, AiClientRegistry.temperatureProvider)
        refreshModels(modelName, AiClientRegistry.modelApiKeyProvider)
        refreshModels(localModel, AiClientRegistry.localProvider)
        refreshModels(defaultModel, AiClientRegistry.defaultProvider)
    }

    /**
     * Null and any provider not matched below, including the subscription provider, get
     * defaultConfig rather than an error.
     */
    fun configFor(provider: AiProvider?): DebugConfig {
        return when (provider) {
            is AzureOpenAiProvider -> azureConfig
            is OpenAiProvider -> temperatureConfig
            is AnthropicProvider -> customEndpointConfig
            is DeepSeekProvider -> keyModelConfig
            is GeminiProvider -> secondKeyModelConfig
            is GrokProvider -> grokConfig
            is MistralProvider -> mistralConfig
            is OllamaProvider -> localConfig
            is VeniceProvider -> modelApiKeyConfig
            else -> defaultConfig
        }
    }

    /**
     * Can throw, because buildRequest rejects providers it does not handle.
     */
    fun isReady(provider: AiProvider): Boolean {
        return provider.isConfigured(buildRequest(provider))
    }

    /**
     * Values are read at call time, so a fetch or request always sees the latest settings. The
     * subscription provider takes its API key from the license settings, not from a config file.
     * Unlike configFor, null or an unhandled provider throws IllegalArgumentException, whose
     * message shows "null" for a null provider.
     */
    fun buildRequest(provider: AiProvider?): AiProviderConfig {
        return when (provider) {
            is SubscriptionAiProvider -> AiProviderConfig(
                apiKey = LicenseSettings.instance.dbsAccountApiKey.getValue(),
                model = defaultModel.effectiveValue
            )
            is AzureOpenAiProvider -> AiProviderConfig(
                apiKey = azureApiKey.effectiveValue,
                endpointUrl = azureEndpoint.effectiveValue,
                deploymentId = azureDeployment.effectiveValue
            )
            is OpenAiProvider -> AiProviderConfig(
                apiKey = temperatureApiKey.effectiveValue,
                model = temperatureModel.effectiveValue,
                endpointUrl = temperatureEndpoint.effectiveValue,
                temperature = temperatureSetting.value
            )
            is VeniceProvider -> AiProviderConfig(
                apiKey = modelApiKey.effectiveValue,
                model = modelName.effectiveValue,
                endpointUrl = modelEndpoint.effectiveValue,
                temperature = modelTemperature.value
            )
            is AnthropicProvider -> AiProviderConfig(
                apiKey = customApiKey.effectiveValue,
                model = customModel.effectiveValue,
                endpointUrl = customEndpointUrl.effectiveValue
            )
            is DeepSeekProvider -> AiProviderConfig(
                apiKey = keyModelApiKey.effectiveValue,
                model = keyModelModel.effectiveValue,
                endpointUrl = keyModelEndpoint.effectiveValue
            )
            is GeminiProvider -> AiProviderConfig(
                apiKey = secondApiKey.effectiveValue,
                model = secondModel.effectiveValue,
                endpointUrl = secondEndpoint.effectiveValue
            )
            is GrokProvider -> AiProviderConfig(
                apiKey = grokApiKey.effectiveValue,
                model = grokModel.effectiveValue,
                endpointUrl = grokEndpoint.effectiveValue
            )
            is MistralProvider -> AiProviderConfig(
                apiKey = mistralApiKey.effectiveValue,
                model = mistralModel.effectiveValue,
                endpointUrl = mistralEndpoint.effectiveValue
            )
            is OllamaProvider -> AiProviderConfig(
                endpointUrl = localEndpoint.effectiveValue,
                model = localModel.effectiveValue
            )
            else -> throw IllegalArgumentException("Unsupported AI provider: ${provider?.javaClass}")
        }
    }
}
