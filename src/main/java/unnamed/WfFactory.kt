/*
 * Builds a fresh wf on each create call or invocation.
 */
package unnamed

object WfFactory : () -> wf {
    fun create(): wf {
        return wf()
    }

    override fun invoke(): wf {
        return create()
    }
}
