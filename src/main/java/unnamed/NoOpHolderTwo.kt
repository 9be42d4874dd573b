/*
 * Declares a second empty singleton object, likewise holding no state.
 */
package unnamed

object NoOpHolderTwo {}
