/*
 * Declares a member-less class whose private constructor prevents instantiation from outside.
 */
package unnamed

class PrivateConstructorHolder private constructor()
