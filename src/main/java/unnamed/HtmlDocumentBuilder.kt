/*
 * Turns an HTML fragment into a full HTML document string and rewrites its image references.
 * buildHtml builds a doctype, head and style header from the tips.css resource. It then passes
 * every match of HtmlResources.imageSrcPattern through resolveImageTag. resolveImageTag locates
 * each image and prefers a dark variant when the current theme is dark. It emits either a base64
 * data URI or the resource URL, with halved dimensions for @2x images, read by readImageSize from
 * the file header.
 */
package unnamed

import com.alravia.dbschema.project.html.HTML5Writer
import com.alravia.dbschema.sys.StringHelper
import java.net.URL
import java.util.Base64
import java.util.regex.Matcher

object HtmlDocumentBuilder {

    /**
     * Returns null for null input. The dark flag only sets the body class; image variants follow
     * ThemeManager's current theme instead.
     */
    fun buildHtml(htmlInput: String? , dark: Boolean): String? {
        if ( htmlInput == null ) {
            return null
        }
        // A leading <html> tag is dropped because the header already opens the html element. The
        // check is case-sensitive.
        val html = if (htmlInput.startsWith("<html>")) {
            htmlInput.substring(6)
        }else{
            htmlInput
        }
        val header = ("\n" +
                "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\">\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style>" +
                try {
                    // A missing or unreadable stylesheet leaves the style element empty instead of
                    // failing the whole build.
                    HTML5Writer.instance().readResource("tips.css")
                }catch(e: Exception){""}) +
                if ( dark ) "</style><body class='dark'>" else "</style><body>"

        // Replace every image reference with a resolved src attribute
        val builder = StringBuilder()
        val matcher = HtmlResources.imageSrcPattern.matcher(html)
        while (matcher.find()) {
            val expr = matcher.group(1)
            // quoteReplacement stops $ and backslash characters in the generated attribute from
            // being read as group references by appendReplacement.
            matcher.appendReplacement(builder, Matcher.quoteReplacement(resolveImageTag(expr)))
        }
        // Copies the text after the last match, or the whole fragment when nothing matched.
        matcher.appendTail(builder)
        return header + builder
    }

    private fun resolveImageTag(expression: String): String {
        var foundResource: URL? = HtmlResources.imageLocator.locate(expression)
        if (ThemeManager.instance.current().isDark) {
            val darkExpr = Regex("(@2x)?\\.(png|gif)$").replaceFirst(expression, "-dark$1.$2")
            val darkResource = HtmlResources.imageLocator.locate(darkExpr)
            if (darkResource != null) {
                foundResource = darkResource
            }
        }

        // An image that cannot be located becomes an empty src rather than an error.
        if (foundResource == null) return " src=\"\" "

        val retina = expression.contains("@2x", ignoreCase = true)
        val ext = expression.substringAfterLast('.').lowercase()
        // An extension with a known mime type has its bytes embedded. An unknown extension keeps
        // the external URL.
        val mime = HtmlResources.mimeTypes[ext]

        return if (mime != null) {
            val bytes = foundResource.readBytes()
            val b64 = Base64.getEncoder().encodeToString(bytes)
            val sizeAttr = if (retina) imageSizeAttributes(ext, bytes) else ""
            " src=\"data:$mime;base64,$b64\" $sizeAttr"
        } else if (retina) {
            val bytes = foundResource.readBytes()
            " src=\"${foundResource.toExternalForm()}\" ${imageSizeAttributes(ext, bytes)} "
        } else {
            " src=\"${foundResource.toExternalForm()}\" ${StringHelper.sizeString(foundResource)} "
        }
    }

    private fun imageSizeAttributes(ext: String, bytes: ByteArray): String {
        val dims = readImageSize(ext, bytes) ?: return ""
        val (w, h) = dims
        // @2x images are shown at half their pixel size, so a 200 by 100 file gets width 100 and
        // height 50. Integer division drops an odd half pixel.
        return "width='${w / 2}' height='${h / 2}'"
    }

    /**
     * Returns null for other formats, or for files too short to hold the size fields. GIF keeps
     * width and height as little-endian 16-bit values at offsets 6 to 9; PNG keeps them as
     * big-endian 32-bit values at offsets 16 to 23.
     */
    private fun readImageSize(ext: String, bytes: ByteArray): Pair<Int, Int>? {
        if (ext == "gif" && bytes.size >= 10) {
            // Masking with 0xFF undoes sign extension of Kotlin's signed bytes before shifting.
            val w = (bytes[6].toInt() and 0xFF) or ((bytes[7].toInt() and 0xFF) shl 8)
            val h = (bytes[8].toInt() and 0xFF) or ((bytes[9].toInt() and 0xFF) shl 8)
            return Pair(w, h)
        }
        if (ext == "png" && bytes.size >= 24) {
            val w = ((bytes[16].toInt() and 0xFF) shl 24) or
                    ((bytes[17].toInt() and 0xFF) shl 16) or
                    ((bytes[18].toInt() and 0xFF) shl 8) or
                    (bytes[19].toInt() and 0xFF)
            val h = ((bytes[20].toInt() and 0xFF) shl 24) or
                    ((bytes[21].toInt() and 0xFF) shl 16) or
                    ((bytes[22].toInt() and 0xFF) shl 8) or
                    (bytes[23].toInt() and 0xFF)
            return Pair(w, h)
        }
        return null
    }

}
