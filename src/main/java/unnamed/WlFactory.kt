/*
 * Builds a fresh wl on each create call or invocation.
 */
package unnamed

object WlFactory : () -> wl {
    fun create(): wl {
        return wl()
    }

    override fun invoke(): wl {
        return create()
    }
}
