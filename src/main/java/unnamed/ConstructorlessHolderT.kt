/*
 * Declares no members, and its private constructor keeps other code from creating instances.
 */
package unnamed

class ConstructorlessHolderT private constructor()
