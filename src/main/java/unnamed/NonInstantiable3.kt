/*
 * An empty class whose private constructor prevents instances.
 */
package unnamed

class NonInstantiable3 private constructor()
