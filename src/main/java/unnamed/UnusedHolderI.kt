/*
 * Declares an empty class whose private constructor blocks instantiation from outside it.
 */
package unnamed

class UnusedHolderI private constructor()
