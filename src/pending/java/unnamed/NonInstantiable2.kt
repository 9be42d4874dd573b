/*
 * Declares an empty class with only a private constructor, so outside code cannot instantiate it.
 */
package unnamed

class NonInstantiable private constructor() { }
