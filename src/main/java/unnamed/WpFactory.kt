/*
 * Builds a fresh wp on each create call or invocation.
 */
package unnamed

object WpFactory : () -> wp {
    fun create(): wp {
        return wp()
    }

    override fun invoke(): wp {
        return create()
    }
}
