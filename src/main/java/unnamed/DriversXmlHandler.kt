/*
 * Collects DriverType entries while an XML document is parsed, driven by element-start callbacks
 * from AbstractContentHandler. Each starting tag is stored by nesting level so its parent tag is
 * known when it is handled. A database element directly under drivers opens a new DriverType and
 * adds it to the list. A driver element directly under database builds a ParamContext from values
 * read through get, getRequired and getBoolean, and attaches it to the most recently opened
 * database. flushElement hands back the accumulated list.
 */
package unnamed

import com.alravia.dbschema.project.store.AbstractContentHandler

internal class DriversXmlHandler : AbstractContentHandler() {
    private var currentDatabase: DriverType? = null
    /**
     * Indexed by nesting level, so levels from 0 to 9 fit; a deeper level would fall outside the
     * array.
     */
    private val tagStack = arrayOfNulls<XmlTag>(10)
    private val drivers: MutableList<DriverType> = ArrayList()

    fun flushElement(): MutableList<DriverType> {
        return drivers
    }

    override fun onElementStart(tag: String, level: Int) {
        val t = XmlTag.valueOf(tag)
        tagStack[level] = t
        // The root element has no parent, so only nested tags reach onTagTransition with a parent.
        onTagTransition(if (level > 0) tagStack[level - 1] else null, t)
    }

    fun onTagTransition(parent: XmlTag?, child: XmlTag) {
        if (parent == null) {
            return
        }
        when (child) {
            // Database elements nested anywhere else are ignored.
            XmlTag.database -> if (parent == XmlTag.drivers) {
                val database = DriverType(getRequired(XmlTag._name))
                database.parentName = get(XmlTag.inherited_dbms)
                database.isEnabled = (getBoolean(XmlTag.authenticate_manual_url, true))
                currentDatabase = database
                drivers.add(database)
            }

            XmlTag.driver -> if (parent == XmlTag.database) {
                // A driver relies on an earlier database element under drivers; with none seen
                // yet, the !! throws.
                val database = currentDatabase!!
                val paramContext = ParamContext(
                    database.name,
                    getRequired(XmlTag.cls),
                    (get(XmlTag.url) ?: "") // Curly-brace placeholders become angle brackets.
                        .replace("\\{".toRegex(), "<").replace("\\}".toRegex(), ">"),
                    get(XmlTag.inst_label),
                    get(XmlTag.user_label),
                    ParamUtils.packFive(
                        get(XmlTag.param),
                        get(XmlTag.param2),
                        get(XmlTag.param3),
                        get(XmlTag.param4),
                        get(XmlTag.param5)
                    ),
                    get(XmlTag.website),
                    get(XmlTag.description),
                    getBoolean(XmlTag.encode_password, true)
                )
                // These settings are applied after construction; authenticate and linux_compatible
                // default to true, share_connection and defo to false.
                paramContext.isAuthenticate = getBoolean(XmlTag.authenticate, true)
                paramContext.isShareConnection = getBoolean(XmlTag.share_connection, false)
                paramContext.hideExtensions = get(XmlTag.hide_extensions)
                paramContext.isSkipPortIfDefault = getBoolean(XmlTag.skip_port_if_default)
                paramContext.isLinuxCompatible = getBoolean(XmlTag.linux_compatible, true)
                paramContext.isDefo = getBoolean(XmlTag.defo, false)
                paramContext.userPromptText = get(XmlTag.user_prompt_text)
                database.addDriver(paramContext)
            }

            else -> {}
        }
    }
}
