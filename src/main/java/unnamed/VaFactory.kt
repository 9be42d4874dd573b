/*
 * Builds a fresh va on each create call or invocation.
 */
package unnamed

object VaFactory : () -> va {
    fun create(): va {
        return va()
    }

    override fun invoke(): va {
        return create()
    }
}
