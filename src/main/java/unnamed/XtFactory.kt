/*
 * Builds a fresh xt on each create call or invocation.
 */
package unnamed

object XtFactory : () -> xt {
    fun create(): xt {
        return xt()
    }

    override fun invoke(): xt {
        return create()
    }
}
