/*
 * Holds an empty class whose private constructor blocks any outside instantiation.
 */
package unnamed

class ViewHelperCompanion private constructor() {
}
