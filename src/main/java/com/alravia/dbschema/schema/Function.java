/*
 * A SQL unit of a schema that names itself "Function".
 */
package com.alravia.dbschema.schema;

public class Function extends Sql {

    public Function(Schema schema, String name) {
        super(schema, name);
    }

    @Override
    public String getSymbolicName() {
        return "Function";
    }
}
