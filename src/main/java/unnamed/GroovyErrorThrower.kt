/*
 * Rethrows the cause of the first syntax error in the collector, or the original exception when
 * there is none, so the call never returns normally.
 */
package unnamed

import org.codehaus.groovy.control.MultipleCompilationErrorsException
import org.codehaus.groovy.control.messages.SyntaxErrorMessage

object GroovyErrorThrower {
    fun throwFirstSyntaxError(e: MultipleCompilationErrorsException) {
        val errors = e.errorCollector
        for (i in 0 until errors.errorCount) {
            val error = errors.getError(i)
            if (error is SyntaxErrorMessage) {
                throw error.cause
            }
        }
        throw e
    }
}
