/*
 * Declares an empty class that nothing outside it can construct, via its private constructor.
 */
package unnamed

class UnusedHolderK private constructor()
