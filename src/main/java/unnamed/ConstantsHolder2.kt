/*
 * An empty class whose private constructor stops instances being created outside it.
 */
package unnamed

class ConstantsHolder2 private constructor() {
}
