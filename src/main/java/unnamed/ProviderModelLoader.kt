/*
 * Invalidates a model setting's cache and makes the setting fetch the provider's model list on
 * demand. Each fetch blocks the calling thread through runBlocking.
 */
package unnamed

import kotlinx.coroutines.runBlocking

fun refreshModels(
    setting: StringPreference,
    provider: AiProvider,
) {
    setting.cache().invalidate()
    setting.valueSupplier = { fetchModels(provider) }
}

private fun fetchModels(provider: AiProvider): List<*> = runBlocking {
    provider.listModels(AiProviderSettings.buildRequest(provider))
}
