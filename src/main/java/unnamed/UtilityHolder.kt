/*
 * Declares a class whose private constructor stops code outside it from creating instances.
 */
package unnamed

class UtilityHolder private constructor()
