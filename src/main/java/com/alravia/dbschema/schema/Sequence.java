package com.alravia.dbschema.schema;

import java.util.List;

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
    public List<? extends TreeUnit> getChildren() {
        return List.of();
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
