/*
 * Plugs a CodeBlockRenderer into flexmark's HTML renderer, creating a new one on every apply call
 * whatever the options are.
 */
package unnamed

import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererFactory
import com.vladsch.flexmark.util.data.DataHolder

class MarkdownRendererFactory : NodeRendererFactory {
    override fun apply(options: DataHolder): NodeRenderer {
        return CodeBlockRenderer()
    }
}
