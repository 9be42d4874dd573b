/*
 * Rewrites the old package prefix to the new one, and null stays null.
 */
@file:JvmName("PackageNameMapper")

package unnamed

fun mapLegacyPackage(className: String?): String? {
    if (className == null) {
        return null
    }
    return className.replace("com.alravia.dbs.", "com.alravia.dbschema.")
}
