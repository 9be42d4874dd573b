/*
 * A class with no members; its private constructor stops instances being created outside it.
 */
package unnamed

class UtilityHolder2 private constructor() {
}
