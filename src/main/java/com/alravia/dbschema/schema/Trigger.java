/*
 * Models a trigger as SQL text together with the table entity it belongs to; ProjectLoader makes
 * one only when that entity is found by name in the same schema.
 */
package com.alravia.dbschema.schema;

import unnamed.TableEntity;

public class Trigger extends Sql {

    private final TableEntity owningTable;

    public Trigger(Schema schema, String name, TableEntity owningTable) {
        super(schema, name);
        this.owningTable = owningTable;
    }

    public TableEntity getOwningTable() {
        return owningTable;
    }

    @Override
    public String getSymbolicName() {
        return "Trigger";
    }
}
