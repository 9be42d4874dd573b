/*
 * Lists two modes, open and save, for choosing a file.
 */
package unnamed

enum class FileChooserMode { open, save }
