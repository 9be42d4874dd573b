/*
 * A mutable 2D point with value equality. hashCode follows the coordinates, so a point used as a
 * map key must not be moved while stored.
 */
package unnamed

/**
 * Stores precise, 2D coordinates using 64 bit floating point numbers.
 */
class PointD (
    var pointX : Double = 0.0,
    var pointY : Double = 0.0
) {
    fun setLocation(x : Double, y: Double) = setLocation2(x, y)
    fun setLocation2(x : Double, y: Double) {
        this.pointX = x
        this.pointY = y
    }

    fun translate(dx : Double, dy : Double){
        this.pointX += dx
        this.pointY += dy
    }

    /**
     * Compares coordinates exactly, with no tolerance, so a point at 0.1 + 0.2 differs from one at
     * 0.3.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PointD

        if (pointX != other.pointX) return false
        if (pointY != other.pointY) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pointX.hashCode()
        result = 31 * result + pointY.hashCode()
        return result
    }


    override fun toString(): String {
        return "Point(x=$pointX, y=$pointY)"
    }

}
