/*
 * Builds the connection fields and runs operations across the whole list. The flag word folded by
 * applyParamFlags is the input applyVisibilityFlags expects, and loadValues and anyChanged move
 * values between the connector and the controls.
 */
@file:JvmName("ConnectionFieldUtils")

package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.dbms.Dbms
import javafx.scene.control.Label
import javafx.scene.control.TextField

fun createFields(
    connector: Connector,
    labelFactory: (String) -> Label,
    valueFactory: (ParamScope) -> ComboBoxBaseEx
): List<ConnectionField> =
    ParamScope.allParams.map { param ->
        ConnectionField(param, labelFactory(ConnectionField.labelFor(param)), TextField(), valueFactory(param), connector)
    }

fun List<ConnectionField>.active(): List<ConnectionField> =
    filter { UrlParamUtils.isSupportedParam(it.param) }

fun List<ConnectionField>.field(param: ParamScope): ConnectionField =
    first { it.param == param }

fun List<ConnectionField>.valueField(param: ParamScope): ComboBoxBaseEx =
    field(param).valueField

fun List<ConnectionField>.databaseValue(): String? = field(ParamScope.db).getDisplayValue()

/**
 * Reads the first five active fields; active() is rebuilt for each element, and fewer than five
 * active fields throws IndexOutOfBoundsException.
 */
fun List<ConnectionField>.values(): Array<String?> = Array(5) { active()[it].getDisplayValue() }

fun List<ConnectionField>.applyParamFlags(flags: Int, driver: DriverDefinition, dbms: Dbms): Int =
    active().fold(flags) { acc, field -> field.addParamFlags(driver, dbms, acc) }

fun List<ConnectionField>.applyVisibilityFlags(flags: Int) =
    forEach { it.applyVisibility(flags) }

fun List<ConnectionField>.updateLabels(driver: DriverDefinition) =
    active().forEach { it.label.text = it.getLabelText(driver) }

fun List<ConnectionField>.updateDatabaseLabelFor(driver: DriverDefinition?, flags: Int, driverName: String?) =
    field(ParamScope.db).updateDatabaseLabel(driver, flags, driverName)

fun List<ConnectionField>.loadValues(dbms: Dbms) {
    for (field in this) {
        val value = field.resolveInstance(dbms)
        // Both controls get the value, so getDisplayValue finds it whichever one is visible.
        field.valueField.value = value
        field.textField.text = value
    }
}

fun List<ConnectionField>.anyChanged(): Boolean {
    var any = false
    for (field in this) {
        // The non-short-circuit or makes applyInstance run on every field, even after one has
        // reported a change.
        any = any or field.applyInstance(field.getDisplayValue())
    }
    return any
}
