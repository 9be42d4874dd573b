/*
 * Holds one callout's editable text and side, plus its fixed image point.
 */
package unnamed

data class Callout(var text: String, var position:String, val x: Double, val y: Double)
