/*
 * A View that is shown under its own label; everything else comes from View.
 */
package com.alravia.dbschema.schema;

public class MaterializedView extends View {

    public MaterializedView(Schema schema, String name) {
        super(schema, name);
    }

    @Override
    public String getSymbolicName() {
        return "Materialized View";
    }
}
