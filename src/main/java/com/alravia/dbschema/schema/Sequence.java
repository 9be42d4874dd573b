/*
 * Models one sequence of a schema: its parent and a free-form options string. ProjectLoader fills
 * the options from the file and, once loading ends, links columns to their sequence by name.
 */
package com.alravia.dbschema.schema;


import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.TreeUnit;

public class Sequence extends AbstractUnit {

    private final Schema schema;
    private String options;

    public Sequence(Schema schema, String name) {
        super(name);
        this.schema = schema;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    @Override
    public TreeUnit getParent() {
        return schema;
    }

    @Override
    public String getSymbolicName() {
        return "Sequence";
    }

    @Override
    public void refresh() {
    }
}
