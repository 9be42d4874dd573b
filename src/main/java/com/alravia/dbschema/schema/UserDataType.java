/*
 * Models a user data type of a schema: a script, a precision and a value type, all set by callers.
 */
package com.alravia.dbschema.schema;


import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.TreeUnit;

public class UserDataType extends AbstractUnit {

    private final Schema schema;
    private String script;
    private int precision;

    public int getPrecision() { return precision; }

    public void setPrecision(int precision) { this.precision = precision; }

    public UserDataType(Schema schema, String name) {
        super(name);
        this.schema = schema;
    }

    private unnamed.ColumnType2 valueType;

    public unnamed.ColumnType2 getValueType() { return valueType; }

    public void setValueType(unnamed.ColumnType2 valueType) { this.valueType = valueType; }

    /** Keeps only the definition of the type: the script without its leading CREATE TYPE name. */
    public void removeCreateTypeFromScript() {
        // Matching ignores case and runs across lines, so CREATE OR REPLACE TYPE mood AS ENUM
        // ('a') becomes ENUM ('a'). A script that does not start this way stays as it is, and a
        // null one is left alone.
        if (script != null) script = script.replaceFirst("(?is)^\\s*create\\s+(or\\s+replace\\s+)?type\\s+\\S+\\s*(as\\s+)?", "");
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    @Override
    public TreeUnit getParent() {
        return schema;
    }

    @Override
    public String getSymbolicName() {
        return "User Data Type";
    }

    @Override
    public void refresh() {
    }
}
