/*
 * Exposes TableEntity2::getName to Java callers as a static function field.
 */
package unnamed

object DbNameAccessor {

    @JvmField
    val nameAccessor: (TableEntity2) -> String = TableEntity2::getName
}
