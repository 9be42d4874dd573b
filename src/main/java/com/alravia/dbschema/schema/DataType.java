package com.alravia.dbschema.schema;

import unnamed.ColumnType2;
import unnamed.TypeCategory;

/**
 * A data type of one database kind, by name, with the generic type it maps to.
 */
public class DataType {

    private final String name;
    private final ColumnType2 valueType;
    private boolean preferred;

    public DataType(String name, ColumnType2 valueType) {
        this.name = name;
        this.valueType = valueType;
    }

    public String getName() {
        return name;
    }

    public ColumnType2 getValueType() {
        return valueType;
    }

    public boolean isJsonObject() {
        return valueType == ColumnType2.JSON || valueType == ColumnType2.OBJECT;
    }

    public boolean isNumeric() {
        return valueType != null && valueType.getCategory() == TypeCategory.NUMBER;
    }

    public boolean isText() {
        return valueType != null && valueType.getCategory() == TypeCategory.STRING;
    }

    public boolean isBlobOrSimilar() {
        return valueType == ColumnType2.BINARY || valueType == ColumnType2.LONG_BINARY || valueType == ColumnType2.CLOB;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    @Override
    public String toString() {
        return name;
    }
}
