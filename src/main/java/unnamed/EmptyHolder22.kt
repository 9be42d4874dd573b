/*
 * Declares an empty class whose private constructor blocks outside instantiation.
 */
package unnamed

internal class EmptyHolder22 private constructor()
