package unnamed

import javafx.scene.Node
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import java.util.Optional

/** An image resource of the classpath. */
class IconView(private val image: Image) {
    fun image(): Image = image

    fun getImage(): Image = image

    fun toNode(): Node = ImageView(image)

    fun withStyleClasses(vararg styles: String): Node = toNode().apply { styleClass.addAll(*styles) }
}

object IconLoader {
    private val cache = mutableMapOf<String, Image>()

    /** The image at the classpath path, e.g. "icons/App16.png"; loaded once. */
    @JvmStatic
    fun load(path: String): IconView = IconView(cache.getOrPut(path) {
        val url = IconLoader::class.java.getResource("/" + path.removePrefix("/")) ?: throw IllegalArgumentException("No icon $path")
        Image(url.toExternalForm())
    })

    /** The icon at the classpath path, or empty where there is none. */
    fun findResource(path: String): Optional<IconView> =
        if (IconLoader::class.java.getResource("/" + path.removePrefix("/")) != null) Optional.of(load(path)) else Optional.empty()
}
