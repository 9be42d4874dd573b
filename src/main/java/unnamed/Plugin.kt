/*
 * Immutable value pairing a plugin descriptor with its HTML content.
 */
package unnamed

data class Plugin(val descriptor: PluginDescriptor, val htmlContent: String)
