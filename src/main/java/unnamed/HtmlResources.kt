package unnamed

import java.net.URL
import java.util.regex.Pattern

/** A guide shown as HTML: its pages' images are found by name under `tips/` (HtmlDocumentBuilder). */
interface HtmlResources : TipsContainer {

    /** Finds an image of the pages on the class path. */
    object ImageLocator {
        fun locate(name: String): URL? = HtmlResources::class.java.classLoader.getResource("tips/" + name.removePrefix("/"))
    }

    companion object {
        /** The ` src="…"` of an image tag; group 1 is the image's name. */
        val imageSrcPattern: Pattern = Pattern.compile("\\s+src\\s*=\\s*[\"']([^\"']*)[\"']\\s*")

        val imageLocator = ImageLocator

        /** Images of these types are put into the page as data URIs. */
        val mimeTypes: Map<String, String> = mapOf("png" to "image/png", "gif" to "image/gif", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "svg" to "image/svg+xml")
    }
}
