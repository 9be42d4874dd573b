/*
 * Models an axis-aligned rectangle with a double position and size that is changed in place by the
 * setters, translate, scale, union and grow. The geometry tests treat negative or zero sizes as
 * empty and use strict edges, so rectangles that only touch do not intersect. union truncates the
 * resulting size to whole numbers and grow truncates all four bounds; the other operations keep
 * fractions.
 */
package unnamed

class DoubleRect(
    var rectX : Double = 0.0,
    var rectY : Double = 0.0,
    var rectWidth : Double = 0.0,
    var rectHeight : Double = 0.0
) {
    /**
     * Copies the four values, so later changes to either rectangle do not affect the other.
     */
    constructor(dr : DoubleRect) : this(dr.rectX, dr.rectY, dr.rectWidth, dr.rectHeight)

    val x get() = rectX
    val y get() = rectY
    val width get() = rectWidth
    fun x() = rectX
    fun y() = rectY

    fun setBounds(dr : DoubleRect){
        setBounds(dr.rectX, dr.rectY, dr.rectWidth, dr.rectHeight)
    }
    fun setPosition(x : Double, y : Double){
        this.rectX = x
        this.rectY = y
    }
    fun setSize(w : Double, h : Double){
        this.rectWidth  = w
        this.rectHeight  = h
    }
    fun setBounds(x : Double, y : Double, w : Double, h : Double){
        this.rectX = x
        this.rectY = y
        this.rectWidth  = w
        this.rectHeight  = h
    }

    fun intersects(dr : DoubleRect) : Boolean = intersects(dr.rectX, dr.rectY, dr.rectWidth, dr.rectHeight)
    /**
     * Overlap needs each rectangle's right and bottom edges to lie strictly past the other's left
     * and top. (0,0,10,10) and (5,5,10,10) intersect, but (0,0,10,10) and (10,0,5,5) do not,
     * because 10 > 10 fails.
     */
    fun intersects(x: Double, y: Double, w : Double, h : Double): Boolean {
        val x0: Double = this.rectX
        val y0: Double = this.rectY
        val ww0: Double = this.rectWidth
        val wh0: Double = this.rectHeight
        if (ww0 <= 0.0 || wh0 <= 0.0 || w <= 0.0 || h <= 0.0) {
            return false
        } else {
            val x1: Double = x + w
            val y1: Double = y + h
            val ww1: Double = x0 + ww0
            val wh1: Double = y0 + wh0
            return (x1 < x || x1 > x0) && (y1 < y || y1 > y0) && (ww1 < x0 || ww1 > x) && (wh1 < y0 || wh1 > y)
        }
    }
    /**
     * Takes the lesser left and top and the greater right and bottom of both rectangles. For
     * example, (0,0,10,10) with (5,5,10.5,10) gives a right edge of 15.5, and the width truncates
     * to 15.
     */
    fun union(dr : DoubleRect) {
        // The original size is read before a possible reset and used for the right and bottom edges
        val w0: Double = this.rectWidth
        val h0: Double = this.rectHeight
        if (w0 < 0.0 || h0 < 0.0) {
            this.setBounds(dr.rectX, dr.rectY, dr.rectWidth, dr.rectHeight)
        }

        var x0: Double = rectX
        var y0: Double = rectY
        var x1: Double = x0 + w0
        var y1: Double = y0 + h0

        val x01: Double = dr.rectX
        val y01: Double = dr.rectY
        val x11: Double = x01 + dr.rectWidth
        val y11: Double = y01 + dr.rectHeight
        if (x0 > x01) {
            x0 = x01
        }
        if (y0 > y01) {
            y0 = y01
        }
        if (x1 < x11) {
            x1 = x11
        }
        if (y1 < y11) {
            y1 = y11
        }

        var d4: Double = x1 - x0
        var d5: Double = y1 - y0

        // Caps the spans at Int.MAX_VALUE before toInt truncates them to whole numbers.
        if (d4 > Int.MAX_VALUE.toDouble()) {
            d4 = Int.MAX_VALUE.toDouble()
        }
        if (d5 > Int.MAX_VALUE.toDouble()) {
            d5 = Int.MAX_VALUE.toDouble()
        }
        setBounds(x0, y0, d4.toInt().toDouble(), d5.toInt().toDouble())
    }
    fun translate(dx : Double, dy : Double){
        rectX += dx
        rectY += dy
    }
    /**
     * The argument's left and top must not be before this rectangle's, and its right and bottom
     * must not be past them. So (0,0,10,10) contains (2,2,8,8) but not (2,2,9,8). A zero-width or
     * zero-height argument returns false, because the pw <= x branch meets rr >= rx whenever this
     * width is not negative.
     */
    fun contains(x: Double, y: Double, w: Double, h: Double): Boolean {
        val rh = rectHeight;
        val rw = rectWidth;
        if (rw < 0 || rh < 0 || w < 0 || h < 0) {
            return false;
        }

        val rx = rectX;
        val ry = rectY;
        if (x < rx || y < ry) {
            return false;
        }
        val rr = rw + rx
        val pw = w + x
        if (pw <= x) {
            if (rr >= rx || pw > rr) {
                return false
            }
        } else if (rr >= rx && pw > rr) {
            return false
        }
        val rb = rh + ry
        val ph = h + y
        if (ph <= y) {
            if (rb >= ry || ph > rb) {
                return false
            }
        } else if (rb >= ry && ph > rb) {
            return false
        }
        return true
    }
    fun contains(dr : DoubleRect) : Boolean = contains(dr.rectX, dr.rectY, dr.rectWidth, dr.rectHeight)
    // Tests only the vertical span: whether [y, y + h] intersects this rectangle's rows
    fun contains(y : Double, h : Double) : Boolean {
        val rh: Double = rectHeight
        // Touching spans do not count. A rectangle at y=0 with height 10 tested against (10,5)
        // gives ry1 = 10, which is not greater than 10, so the result is false.
        if (h <= 0.0 || rh <= 0.0) {
            return false
        } else {
            val y0: Double = rectY
            val y1: Double = h + y
            val ry1: Double = rh + y0
            return (y1 < y || y1 > y0) && (ry1 < y0 || ry1 > y)
        }
    }
    /**
     * Divides every value by d, so (4,6,10,8) scaled by 2 becomes (2,3,5,4); a d of 0 gives
     * infinite or NaN bounds.
     */
    fun scale(d : Double){
        rectX /= d
        rectY /= d
        rectWidth /= d
        rectHeight /= d
    }
    /**
     * Moves each side outward by h horizontally and by v vertically, clamps to the Int range, then
     * truncates all four bounds; (10,10,20,20) grown by (5,3) becomes (5,7,30,26).
     */
    fun grow(h : Double, v : Double){
        val ox: Double = rectX
        val oy: Double = rectY
        val ow: Double = rectWidth
        val oh: Double = rectHeight
        val x = ox + ow
        val y = oy + oh
        var x0 : Double
        var x1 : Double
        var y2 : Double
        var y1 : Double
        x0 = ox - h
        y2 = oy - v
        x1 = x + h
        y1 = y + v
        var nw : Double
        var nh : Double
        // A shrink larger than the size flips the edges: (0,0,4,4) grown by (-3,0) gives x 3 and
        // width -2, which the tests above then treat as empty.
        if (x1 < x0) {
            nw = x1 - x0
            if (nw < Int.MIN_VALUE.toDouble()) {
                nw = Int.MIN_VALUE.toDouble()
            }
            if (x0 < Int.MIN_VALUE.toDouble()) {
                x0 = Int.MIN_VALUE.toDouble()
            } else if (x0 > Int.MAX_VALUE.toDouble()) {
                x0 = Int.MAX_VALUE.toDouble()
            }
        } else {
            if (x0 < Int.MIN_VALUE.toDouble()) {
                x0 = Int.MIN_VALUE.toDouble()
            } else if (x0 > Int.MAX_VALUE.toDouble()) {
                x0 = Int.MAX_VALUE.toDouble()
            }
            nw = x1 - x0
            if (nw < Int.MIN_VALUE.toDouble()) {
                nw = Int.MIN_VALUE.toDouble()
            } else if (nw > Int.MAX_VALUE.toDouble()) {
                nw = Int.MAX_VALUE.toDouble()
            }
        }
        if (y1 < y2) {
            nh = y1 - y2
            if (nh < Int.MIN_VALUE.toDouble()) {
                nh = Int.MIN_VALUE.toDouble()
            }
            if (y2 < Int.MIN_VALUE.toDouble()) {
                y2 = Int.MIN_VALUE.toDouble()
            } else if (y2 > Int.MAX_VALUE.toDouble()) {
                y2 = Int.MAX_VALUE.toDouble()
            }
        } else {
            if (y2 < Int.MIN_VALUE.toDouble()) {
                y2 = Int.MIN_VALUE.toDouble()
            } else if (y2 > Int.MAX_VALUE.toDouble()) {
                y2 = Int.MAX_VALUE.toDouble()
            }
            nh = y1 - y2
            if (nh < Int.MIN_VALUE.toDouble()) {
                nh = Int.MIN_VALUE.toDouble()
            } else if (nh > Int.MAX_VALUE.toDouble()) {
                nh = Int.MAX_VALUE.toDouble()
            }
        }
        setBounds(x0.toInt().toDouble(), y2.toInt().toDouble(), nw.toInt().toDouble(), nh.toInt().toDouble())
    }

    /**
     * toInt truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
     */
    fun getIntX() : Int = rectX.toInt()
    fun getIntY() : Int = rectY.toInt()
    fun getIntWidth() : Int = rectWidth.toInt()
    fun getIntHeight() : Int = rectHeight.toInt()

    fun contains2(x : Double, y: Double) = containsPoint(x, y)
    /**
     * The left and top edges count as inside and the right and bottom edges as outside, so in
     * (0,0,10,10) the point (0,0) is contained but (10,5) is not.
     */
    fun containsPoint(x : Double, y: Double) : Boolean {
        val w: Double = this.rectWidth
        val h: Double = this.rectHeight
        if (w < 0.0 || h < 0.0) {
            return false
        }
        val x0: Double = this.rectX
        val y0: Double = this.rectY
        if (x < x0 || y < y0) {
            return false
        }
        val x1: Double = w + x0
        val y1: Double = h + y0
        return (x1 < x0 || x1 > x) && (y1 < y0 || y1 > y)
    }

    fun getCenterX() : Double {
        return this.rectX + this.rectWidth / 2;
    }

    fun getCenterY() : Double {
        return this.rectY + this.rectHeight / 2;
    }

    override fun toString() = javaClass.name+"[x="+rectX+",y="+rectY+",width="+rectWidth+",height="+rectHeight+"]"

    companion object
}
