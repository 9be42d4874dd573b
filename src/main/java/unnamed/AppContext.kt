/*
 * Names the stylesheet icons of model units, trees and tabs. Every accessor builds a new Icon from
 * a fixed style name, except defaultIcon, which delegates to Icons. The functions carry @JvmStatic
 * so Java code can call them on the class without going through the object instance.
 */
package unnamed

/**
 * Icons of the model units and of their tree and tabs, drawn by the stylesheet like Icons.
 */
object AppContext {
    /**
     * Returns the object itself, for callers that expect an instance.
     */
    val instance: AppContext get() = this

    /** The icon of a diagram group in the project tree. */
    val defaultIcon: Icon get() = Icons.defaultIcon()

    /** The icon of a diagram group in a list of groups. */
    val groupIcon: Icon get() = Icon("diagram-group")

    /**
     * Each call creates a fresh Icon with the given style name, so returned icons are never
     * shared.
     */
    @JvmStatic
    fun foreignKeyIcon() = Icon("foreign-key")

    @JvmStatic
    fun folderIcon() = Icon("folder")

    @JvmStatic
    fun renameIcon() = Icon("rename")

    @JvmStatic
    fun commentIcon() = Icon("comment")

    @JvmStatic
    fun closeIcon() = Icon("close")

    @JvmStatic
    fun viewIcon() = Icon("view")

    @JvmStatic
    fun virtualJsonIcon() = Icon("virtual-json")

    @JvmStatic
    fun jsonIcon() = Icon("json")

    @JvmStatic
    fun virtualIcon() = Icon("virtual")

    @JvmStatic
    fun expandedIcon() = Icon("expanded")

    @JvmStatic
    fun collapsedIcon() = Icon("collapsed")

    @JvmStatic
    fun tickedIcon() = Icon("ticked")

    @JvmStatic
    fun untickedIcon() = Icon("unticked")

    @JvmStatic
    fun mandatoryIcon() = Icon("mandatory")

    @JvmStatic
    fun primaryKeyIcon() = Icon("primary-key")

    @JvmStatic
    fun autoIncrementIcon() = Icon("auto-increment")

    @JvmStatic
    fun nullIcon() = Icon("null")

    @JvmStatic
    fun notNullIcon() = Icon("not-null")

    @JvmStatic
    fun indexIcon() = Icon("index")

    @JvmStatic
    fun jsonbIcon() = Icon("jsonb")

    @JvmStatic
    fun uuidIcon() = Icon("uuid")

    @JvmStatic
    fun identicalIcon() = Icon("identical")

    /**
     * The style name is "no-synch", spelled as written here, and the stylesheet must use that same
     * spelling.
     */
    @JvmStatic
    fun noSynchIcon() = Icon("no-synch")

    @JvmStatic
    fun checksumIcon() = Icon("checksum")

    @JvmStatic
    fun keyRandomIcon() = Icon("key-random")

    @JvmStatic
    fun secretIcon() = Icon("secret")

    @JvmStatic
    fun emailIcon() = Icon("email")

    @JvmStatic
    fun fileIcon() = Icon("file")

    @JvmStatic
    fun measureIcon() = Icon("measure")

    @JvmStatic
    fun enumIcon() = Icon("enum")

    @JvmStatic
    fun datetimeIcon() = Icon("datetime")

    @JvmStatic
    fun labelIcon() = Icon("label")

    @JvmStatic
    fun htmlIcon() = Icon("html")

    @JvmStatic
    fun todoIcon() = Icon("todo")

    /**
     * Despite the method name, headerIcon uses the "ai" style.
     */
    @JvmStatic
    fun headerIcon() = Icon("ai")

    /**
     * The method called icon() uses the "dashboard" style.
     */
    @JvmStatic
    fun icon() = Icon("dashboard")

    @JvmStatic
    fun explainPlanIcon() = Icon("explain-plan")

    @JvmStatic
    fun sqlIcon() = Icon("sql")

    @JvmStatic
    fun objectTypeIcon() = Icon("object-type")

    @JvmStatic
    fun primaryIcon() = Icon("primary")

    @JvmStatic
    fun secondaryIcon() = Icon("secondary")
}
