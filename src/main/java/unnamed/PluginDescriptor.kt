/*
 * Immutable value holding a plugin's file name and title.
 */
package unnamed

data class PluginDescriptor(val fileName: String, val title: String)
