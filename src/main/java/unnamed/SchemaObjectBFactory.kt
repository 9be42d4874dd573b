/*
 * Returns a new SchemaObjectB on every call.
 */
package unnamed

object SchemaObjectBFactory {
    fun create(): SchemaObjectB = SchemaObjectB()
}
