/*
 * Declares an empty class whose private constructor blocks outside instantiation.
 */
package unnamed

class NonInstantiable4 private constructor()
