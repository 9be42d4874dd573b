/*
 * Holds an empty class whose private constructor blocks any outside instantiation.
 */
package unnamed

class StatementDependencyCompanion private constructor() {
}
