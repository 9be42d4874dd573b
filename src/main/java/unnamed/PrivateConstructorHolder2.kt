/*
 * Empty class whose private constructor blocks creation from outside.
 */
package unnamed

class PrivateConstructorHolder2 private constructor() {
}
