/*
 * Holds optional settings for one AI provider call. The required getters throw
 * IllegalArgumentException only when a caller actually needs a missing value.
 */
package unnamed

data class AiProviderConfig(
    val apiKey: String? = null,
    val model: String? = null,
    val endpointUrl: String? = null,
    val deploymentId: String? = null,
    val temperature: Double? = null,
    val thinking: Int? = null,
) {
    /**
     * The key is trimmed, so a key made only of spaces yields an empty string rather than an
     * exception.
     */
    val requiredApiKey: String
        get() = apiKey?.trim() ?: throw IllegalArgumentException("Missing DbSchema account or AI API key configuration")

    val requiredModel: String
        get() = model ?: throw IllegalArgumentException("Missing AI Model parameter")

    val requiredEndpointUrl: String
        get() = endpointUrl ?: throw IllegalArgumentException("Missing AI Endpoint URL configuration")
}
