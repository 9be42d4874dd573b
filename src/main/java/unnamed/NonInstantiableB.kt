/*
 * Declares a class that cannot be constructed from outside itself.
 */
package unnamed

class NonInstantiableB private constructor()
