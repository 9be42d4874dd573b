/*
 * Builds icons as regions that the stylesheet draws. An Icon carries only a name, and each of its
 * node methods makes a fresh Region with the classes "icon" and "icon-<name>", plus any extra
 * classes. Icons maps accessors named by purpose to those names.
 */
package unnamed

import javafx.scene.Node
import javafx.scene.layout.Region

/**
 * IconCache is another name for the Icons object, which keeps no cache.
 */
typealias IconCache = Icons

/**
 * An icon drawn by the stylesheet: a region with the classes `icon` and `icon-<name>`, whose shape
 * the theme gives.
 */
class Icon(val name: String) : NodeFactory {
    /**
     * Every call returns a new node, so one Icon can appear in several places of the scene at
     * once.
     */
    fun toNode(vararg styles: String): Node = Region().apply { styleClass.addAll("icon", "icon-$name", *styles) }

    /**
     * The NodeFactory arguments are taken as extra style classes.
     */
    override fun create(vararg args: String): Node = toNode(*args)

    fun createNode(vararg styles: String): Node = toNode(*styles)

    fun withStyles(vararg styles: String): Node = toNode(*styles)

    fun createGraphic(vararg styles: String): Node = toNode(*styles)

    fun graphic(vararg styles: String): Node = toNode(*styles)

    fun createView(vararg styles: String): Node = toNode(*styles)

    /**
     * The icon's character in the diagram's symbol font. The program ships no symbol font, so the
     * diagram draws a blank for every icon.
     */
    fun glyph(): Char = ' '

    /**
     * Always a one-space string, taken from glyph.
     */
    fun text(): String = glyph().toString()
}

object Icons {
    /**
     * Lets Java callers reach the object as Icons.instance.
     */
    @JvmField val instance: Icons = this
    @JvmStatic fun booleanIcon() = Icon("boolean")
    @JvmStatic fun viewIcon() = Icon("view")
    @JvmStatic fun policyIcon() = Icon("policy")
    @JvmStatic fun procedureIcon() = Icon("procedure")
    @JvmStatic fun fileIcon() = Icon("file")
    @JvmStatic fun dateFormatIcon() = Icon("date-format")
    @JvmStatic fun colorIcon() = Icon("color")
    @JvmStatic fun choiceIcon() = Icon("choice")
    @JvmStatic fun profileIcon() = Icon("profile")
    @JvmStatic fun defaultIcon() = Icon("default")
    /**
     * nextIcon and arrowIcon share the "arrow" style. In the same way, styledFullScreenIcon shares
     * "maximize" with maximizeIcon, and styledCloseIcon shares "close" with closeIcon.
     */
    @JvmStatic fun nextIcon() = Icon("arrow")
    @JvmStatic fun arrowIcon() = Icon("arrow")
    @JvmStatic fun editorIcon() = Icon("editor")
    /**
     * A getter: each read builds a new Icon. JOIN, defaults and loadIcon differ, since each is
     * made once along with the object.
     */
    val waitIcon: Icon get() = Icon("wait")
    @JvmStatic fun altIcon() = Icon("alt")
    @JvmStatic fun valueIcon() = Icon("value")
    @JvmStatic fun scaleIcon() = Icon("scale")
    @JvmStatic fun maximizeIcon() = Icon("maximize")
    @JvmStatic fun restoreIcon() = Icon("restore")
    @JvmStatic fun closeIcon() = Icon("close")
    @JvmStatic fun visibilityOnIcon() = Icon("visibility-on")
    @JvmStatic fun attachmentIcon() = Icon("attachment")
    @JvmStatic fun styledMinimizeIcon() = Icon("minimize")
    @JvmStatic fun styledFullScreenIcon() = Icon("maximize")
    @JvmStatic fun styledCloseIcon() = Icon("close")
    @JvmStatic fun startIcon() = Icon("start")
    @JvmStatic fun stopIcon() = Icon("stop")
    @JvmStatic fun logsIcon() = Icon("logs")
    @JvmField val JOIN = Icon("join")
    /**
     * The defaults icon uses the "column" style class.
     */
    @JvmField val defaults = Icon("column")
    @JvmStatic fun tree() = Icon("tree")
    @JvmStatic fun json() = Icon("json")
    @JvmStatic fun filterIcon() = Icon("filter")
    @JvmStatic fun ascendingIcon() = Icon("ascending")
    @JvmStatic fun descendingIcon() = Icon("descending")
    @JvmStatic fun keyIcon() = Icon("key")
    @JvmStatic fun referenceIcon() = Icon("reference")
    @JvmStatic fun indexIcon() = Icon("index")
    @JvmStatic val loadIcon = Icon("load")
    @JvmStatic fun runningIcon() = Icon("running")
    @JvmStatic fun failedIcon() = Icon("failed")
    @JvmStatic fun succeededIcon() = Icon("succeeded")
    @JvmStatic fun itemTypeIcon() = Icon("item-type")
    @JvmStatic fun homeIcon() = Icon("home")
    val connectorIcon: Icon get() = Icon("connector")
}
