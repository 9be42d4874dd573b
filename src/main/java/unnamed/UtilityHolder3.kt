/*
 * Declares a class whose only constructor is private, so other code cannot instantiate it.
 */
package unnamed

public class UtilityHolder3 private constructor()
