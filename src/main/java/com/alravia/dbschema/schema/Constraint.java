/*
 * Holds a named check constraint of one table and its condition text; the table is its tree
 * parent, and refresh does nothing.
 */
package com.alravia.dbschema.schema;


import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.TreeUnit;

/**
 * A check constraint of a table.
 */
public class Constraint extends AbstractUnit {

    private final Table entity;
    /**
     * The constraint's condition; null until set.
     */
    private String text;

    public Constraint(Table entity, String name) {
        super(name);
        this.entity = entity;
    }

    public Table getEntity() {
        return entity;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public TreeUnit getParent() {
        return entity;
    }

    @Override
    public String getSymbolicName() {
        return "Constraint";
    }

    @Override
    public void refresh() {
    }
}
