/*
 * Returns a new SchemaObjectA on every call.
 */
package unnamed

object SchemaObjectAFactory {
    fun create(): SchemaObjectA = SchemaObjectA()
}
