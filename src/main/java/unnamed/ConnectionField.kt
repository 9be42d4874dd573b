/*
 * Binds one connection parameter to a label, a free-text field and a combo box, and moves its
 * value between those controls and the connector. Per-parameter bit masks, derived from the
 * parameter's position among supported URL params, are first merged into a shared flag word by
 * addParamFlags and then read back by applyVisibility to choose which control shows. The db
 * parameter bypasses those masks: it tests fixed bits and uses the connector's instance and the
 * DBMS default database instead of URL params and their defaults.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.control.Tooltip

class ConnectionField(
    val param: ParamScope,
    val label: Label,
    val textField: TextField,
    val valueField: ComboBoxBaseEx,
    private val connector: Connector
) {
    /**
     * Position among the supported URL params; any other parameter gets -1, which leaves all three
     * masks at 0.
     */
    private val index = if (UrlParamUtils.isSupportedParam(param)) UrlParamUtils.indexOfParam(param) else -1
    private val labelMask = if (index >= 0) BitFlags.INSTANCE.getPrimaryBit(index) else 0
    /**
     * When set in the flags, the combo box is shown instead of the text field.
     */
    private val textMask = if (index >= 0) BitFlags.INSTANCE.getSecondaryBit(index) else 0
    /**
     * Makes the combo box editable; addParamFlags sets it only for dynamic lists.
     */
    private val editMask = if (index >= 0) BitFlags.INSTANCE.getTertiaryBit(index) else 0

    companion object {
        fun labelFor(param: ParamScope): String =
            if (param == ParamScope.db) "instanceLabel"
            else paramLabel(param)

        fun paramLabel(param: ParamScope): String =
            "dbParameter${if (param == ParamScope.param) "" else param.name.removePrefix("param")}Label"
    }

    /**
     * Reads the text field while it is visible and the combo box otherwise, matching the choice
     * made in applyVisibility.
     */
    fun getDisplayValue(): String? = if (textField.isVisible) textField.text else valueField.value as String?

    fun resolveInstance(dbms: Dbms): String? {
        return if (param == ParamScope.db) {
            connector.instance ?: dbms.defaultDatabase.value()
        } else {
            connector.getUrlParam(param) ?: UrlParamUtils.defaultParamValue(dbms, param)
        }
    }

    fun resolveValue(dbms: Dbms, options: List<String>, instance: String?): String? {
        // Example: with options [a, b], instance c and default b, the result is b; a default that
        // is not among the options gives null.
        if (instance != null && options.contains(instance)) return instance
        val fallback = if (param == ParamScope.db) dbms.defaultDatabase.value()
        else UrlParamUtils.defaultParamValue(dbms, param)
        return if (fallback != null && options.contains(fallback)) fallback else null
    }

    fun applyInstance(value: String?): Boolean {
        return if (param == ParamScope.db) {
            connector.setInstance(value)
        } else {
            connector.setUrlParam(param, value)
        }
    }

    fun getLabelText(driver: DriverDefinition): String {
        // A driver-specific label wins; otherwise the result is only the " (optional)" suffix or
        // an empty string.
        return driver.getParamLabel(param) ?: (if (driver.isParamOptional(param)) " (optional)" else "")
    }

    fun applyVisibility(flags: Int) {
        if (param == ParamScope.db) {
            label.isVisible = BitFlags.INSTANCE.hasGroupMask(flags)
            textField.isVisible = BitFlags.INSTANCE.intersects(flags, 208)
            valueField.isVisible = BitFlags.INSTANCE.intersects(flags, 32)
        } else {
            // The label's visibility gates both value controls, so a hidden parameter shows
            // neither of them.
            val visible = BitFlags.INSTANCE.intersects(flags, labelMask)
            label.isVisible = visible
            // When the label is visible exactly one value control shows; textMask picks the combo
            // box over the text field.
            textField.isVisible = visible && !BitFlags.INSTANCE.intersects(flags, textMask)
            valueField.isVisible = visible && BitFlags.INSTANCE.intersects(flags, textMask)
            // Editability comes from editMask alone and is set even while the control is hidden.
            valueField.isEditable = BitFlags.INSTANCE.intersects(flags, editMask)
        }
    }

    fun updateDatabaseLabel(driver: DriverDefinition?, flags: Int, driverName: String?) {
        // Only the db field may call this; any other param throws IllegalArgumentException.
        require(param == ParamScope.db)
        // The 64 bit is tested before 128, so when both are set the label reads File.
        if (BitFlags.INSTANCE.intersects(flags, 64)) {
            label.text = driverName ?: "File"
            label.tooltip = Tooltip("The database file on disk.")
        } else if (BitFlags.INSTANCE.intersects(flags, 128)) {
            label.text = driverName ?: "Folder"
            label.tooltip = Tooltip("The database file on disk.")
        } else {
            var text = driverName ?: "Database"
            if (driver != null && driver.hasFlag(32)) {
                text += " (optional)"
            }
            label.text = text
            if (driver != null)
                label.tooltip = Tooltip(
                    if ("Oracle".equals(driver.dbmsName(), ignoreCase = true))
                        "The database SID.\nFrom SQLPlus execute 'show parameter instance_name' to see the correct value"
                    else if ("MySql".equals(driver.dbmsName(), ignoreCase = true))
                        "The schema to connect to."
                    else "The name of the database"
                )
        }
    }

    /**
     * Marks the parameter only when it is supported and the driver has it. A dynamic list adds the
     * text and edit masks (editable combo box), a static list only the text mask (read-only combo
     * box), and any other source keeps the plain text field.
     */
    fun addParamFlags(driver: DriverDefinition, dbms: Dbms, flags: Int): Int {
        var result = flags
        if (UrlParamUtils.isSupportedParam(param) && driver.hasParam(param)) {
            result = flags or labelMask
            when (dbms.getParamSource(param)) {
                ListSourceType.DYNAMIC_LIST -> result = result or textMask or editMask
                ListSourceType.STATIC_LIST -> result = result or textMask
                else -> {}
            }
        }
        return result
    }
}
