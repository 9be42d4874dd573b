package unnamed

/**
 * A dashboard plugin page: its descriptor and the HTML source that goes into plugin.html.
 */
data class Plugin2(val descriptor: PluginDescriptor, val source: String)
