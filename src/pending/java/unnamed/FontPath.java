/*
 * Sealed type permitting only the ResourceFontPath and FilesystemFontPath implementations.
 */
package unnamed;

public sealed interface FontPath
        permits ResourceFontPath, FilesystemFontPath {
}
