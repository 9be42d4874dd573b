/*
 * Declares a class whose only constructor is private, so other code cannot create it.
 */
package unnamed

class ConstantsHolder private constructor()
