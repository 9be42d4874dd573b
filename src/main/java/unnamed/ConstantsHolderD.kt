/*
 * Declares a class that has no members and cannot be instantiated from outside.
 */
package unnamed

class ConstantsHolderD private constructor()
