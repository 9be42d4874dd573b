/*
 * Small helpers for driver parameters: a power-of-two byte size, escaping '=' signs, and fitting
 * optional parameter values into a five-slot array.
 */
package unnamed

object ParamUtils {
    fun sizeInBytes(i: Int): Int {
        // Example: i = 3 gives 1024 shl 3, which is 8192.
        return 1024 shl i
    }

    // Percent-encodes every '=' sign.
    fun escapeEquals(s: String): String {
        return s.replace("=".toRegex(), "%3D")
    }

    fun packFive(p1: String?, p2: String?, p3: String?, p4: String?, p5: String?): Array<String?> {
        return arrayOf(p1, p2, p3, p4, p5)
    }

    // Pads with nulls or truncates to exactly five entries.
    private fun normalizeToFive(ss: Array<String?>?): Array<String?> {
        return if (ss == null) {
            arrayOfNulls(5)
        } else if (ss.size >= 5) {
            ss.copyOf(5)
        } else {
            Array(5) { ss.getOrNull(it) }
        }
    }
}
