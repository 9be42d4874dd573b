/*
 * Builds a fresh vZ on each create call or invocation.
 */
package unnamed

object VZFactory : () -> vZ {
    fun create(): vZ {
        return vZ()
    }

    override fun invoke(): vZ {
        return create()
    }
}
