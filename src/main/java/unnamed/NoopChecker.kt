/*
 * A checker that takes an editor and reports nothing.
 */
package unnamed

object NoopChecker : (CodeEditor) -> Unit {
    override fun invoke(editor: CodeEditor) {

    }
}
