/*
 * The only constructor is private and the body is empty, so no other code can create an instance.
 */
package unnamed

class HelperHolder private constructor()
