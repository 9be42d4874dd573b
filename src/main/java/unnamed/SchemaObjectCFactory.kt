/*
 * Returns a new SchemaObjectC on every call.
 */
package unnamed

object SchemaObjectCFactory {
    fun create(): SchemaObjectC = SchemaObjectC()
}
