/*
 * Declares a memberless class that, with its private constructor, cannot be instantiated from
 * outside.
 */
package unnamed

class ReservedHolderZ3 private constructor()
