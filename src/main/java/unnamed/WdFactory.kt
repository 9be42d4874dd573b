/*
 * Builds a fresh wd on each create call or invocation.
 */
package unnamed

object WdFactory : () -> wd {
    fun create(): wd {
        return wd()
    }

    override fun invoke(): wd {
        return create()
    }
}
