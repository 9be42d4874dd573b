/*
 * Builds a fresh wh on each create call or invocation.
 */
package unnamed

object WhFactory : () -> wh {
    fun create(): wh {
        return wh()
    }

    override fun invoke(): wh {
        return create()
    }
}
