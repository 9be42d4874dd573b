/*
 * Declares a class that cannot be constructed from outside it.
 */
package unnamed

class NonInstantiable5 private constructor()
