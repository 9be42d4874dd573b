/*
 * Builds a fresh vp on each create call or invocation.
 */
package unnamed

object VpFactory : () -> vp {
    fun create(): vp {
        return vp()
    }

    override fun invoke(): vp {
        return create()
    }
}
