package com.alravia.dbschema.schema

import unnamed.ColumnType2
import unnamed.TypeCategory

/**
 * A data type of one database kind, by name, with the generic type it maps to.
 */
open class DataType(val name: String, val valueType: ColumnType2?) {

    var isPreferred: Boolean = false

    val isJsonObject: Boolean
        get() = valueType == ColumnType2.JSON || valueType == ColumnType2.OBJECT

    val isNumeric: Boolean
        get() = valueType != null && valueType.category == TypeCategory.NUMBER

    val isText: Boolean
        get() = valueType != null && valueType.category == TypeCategory.STRING

    val isBlobOrSimilar: Boolean
        get() = valueType == ColumnType2.BINARY || valueType == ColumnType2.LONG_BINARY || valueType == ColumnType2.CLOB

    override fun toString(): String = name
}
