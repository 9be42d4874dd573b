/*
 * An Sql unit of a schema that differs only in its label.
 */
package com.alravia.dbschema.schema;

public class Procedure extends Sql {

    public Procedure(Schema schema, String name) {
        super(schema, name);
    }

    @Override
    public String getSymbolicName() {
        return "Procedure";
    }
}
