/*
 * Returns a new SchemaObjectD on every call.
 */
package unnamed

object SchemaObjectDFactory {
    fun create(): SchemaObjectD = SchemaObjectD()
}
