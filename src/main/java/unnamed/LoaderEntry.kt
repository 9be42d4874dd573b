/*
 * Holds a source Shape together with a name and an integer position.
 */
package unnamed

class LoaderEntry(
        val source:Shape,
        val name:String,
        val position:Int)
