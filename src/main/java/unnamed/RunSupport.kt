/*
 * Empty class that cannot be instantiated and has no members.
 */
package unnamed

class RunSupport private constructor()
