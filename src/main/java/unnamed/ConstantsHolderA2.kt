/*
 * Declares an empty singleton object with no members and no behavior.
 */
package unnamed

object ConstantsHolderA2 {
}
