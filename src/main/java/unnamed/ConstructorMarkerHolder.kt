/*
 * Declares a class that only its own code can construct, through its private constructor.
 */
package unnamed

class ConstructorMarkerHolder private constructor()
