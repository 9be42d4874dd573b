/*
 * Declares a class with no members whose only constructor is private.
 */
package unnamed

class UnitHelper private constructor()
