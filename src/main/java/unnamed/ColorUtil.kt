/*
 * Converts JavaFX colors to packed RGB integers and hex strings, converts packed RGB back to HSB
 * fractions, and blends one color's hue into another. blend memoises its results in a shared map
 * keyed on both colors' hashes, and blendHex passes blend's result to toHex.
 */
package unnamed

import javafx.scene.paint.Color
import kotlin.math.roundToInt

object ColorUtil {
    @JvmStatic
    fun toRgb(panelColor: Color): Int {
        // Each channel from 0.0 to 1.0 is scaled to 0–255 and rounded; e.g. red 1.0, green 0.5,
        // blue 0.0 gives 255, 128, 0, packed as 0xFF8000.
        return (((255 * panelColor.red).roundToInt() and 0xff shl 16)
                or ((255 * panelColor.green).roundToInt() and 0xff shl 8)
                or ((255 * panelColor.blue).roundToInt() and 0xff))
    }

    @JvmStatic
    fun toHex(base: Color): String {
        // Rounds each channel to 0-255, as toRgb does.
        val red = (255 * base.red).roundToInt()
        val green = (255 * base.green).roundToInt()
        val blue = (255 * base.blue).roundToInt()
        // Produces six uppercase hex digits with no leading #, e.g. FF8000.
        return String.format("%02X%02X%02X", red, green, blue)
    }

    /**
     * Keeps one entry per distinct key for the object's lifetime, since nothing here removes
     * entries.
     */
    private val cache: MutableMap<Int, Color> = HashMap()

    @JvmStatic
    fun blend(base: Color?, blend: Color): Color {
        val baseColor = if (base == null) Color.WHITE else base
        val xKey = cacheKey(baseColor, blend)
        // The result takes its hue from blend and its saturation and brightness from base; with a
        // null base, white has saturation 0, so the result is white for any hue.
        return cache.getOrPut(xKey) {
            val xHueNew = blend.hue
            val xHueNewEff = xHueNew
            Color.hsb(xHueNewEff, baseColor.saturation, baseColor.brightness)
        }
    }

    @JvmStatic
    fun blendHex(base: Color?, blend: Color): String {
        return toHex(blend(base, blend))
    }

    private fun cacheKey(base: Color, blend: Color): Int {
        // Weights the second hash, so swapping the two colors generally gives a different key.
        return base.hashCode() + 31 * blend.hashCode()
    }

    @JvmStatic
    fun toHsb(rgb: Int, hsbvals: FloatArray?): FloatArray {
        val r = rgb shr 16 and 0xFF
        val g = rgb shr 8 and 0xFF
        val b = rgb shr 0 and 0xFF
        return rgbToHsb(r, g, b, hsbvals)
    }

    fun rgbToHsb(r: Int, g: Int, b: Int, hsbvals: FloatArray?): FloatArray {
        // Fills the caller's array when one is given, otherwise allocates three floats.
        var hsbvals = hsbvals
        var hue: Float
        val saturation: Float
        var brightness: Float
        if (hsbvals == null) {
            hsbvals = FloatArray(3)
        }
        var cmax = if (r > g) r else g
        if (b > cmax) cmax = b
        var cmin = if (r < g) r else g
        if (b < cmin) cmin = b
        brightness = cmax / 255.0f
        saturation = if (cmax != 0) (cmax - cmin).toFloat() / cmax else 0f
        if (saturation == 0f) {
            hue = 0f
        } else {
            val span = ((cmax - cmin) * 6).toFloat()
            // Hue is a fraction of a full turn from 0 to 1, not degrees; e.g. r=255, g=128, b=0
            // gives cmax 255, cmin 0, span 1530, hue 128/1530 ≈ 0.084, saturation 1 and brightness
            // 1.
            hue = if (r == cmax) (g - b) / span else if (g == cmax) 0.33333334f + (b - r) / span else 0.6666667f + (r - g) / span
            if (hue < 0) hue = hue + 1.0f
        }
        hsbvals[0] = hue
        hsbvals[1] = saturation
        hsbvals[2] = brightness
        return hsbvals
    }
}
