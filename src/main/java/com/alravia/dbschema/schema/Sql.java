package com.alravia.dbschema.schema;


import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.TreeUnit;

/**
 * A unit defined by its SQL text: procedures, functions, triggers and the like.
 */
public class Sql extends AbstractUnit {

    private Schema schema;
    private String text;
    private int syncPriority = -1;
    private boolean system;

    public Sql(String name) {
        super(name);
    }

    protected Sql(Schema schema, String name) {
        super(name);
        this.schema = schema;
    }

    public Schema getSchema() {
        return schema;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Where the unit goes among the sync statements; -1 for the default place of its kind. */
    public int getSyncPriority() {
        return syncPriority;
    }

    public void setSyncPriority(int syncPriority) {
        this.syncPriority = syncPriority;
    }

    /** A unit others build on (a language, an extension function): it is created first. */
    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void cloneFrom(Sql source) {
        text = source.text;
        setComment(source.getComment());
        setVirtual(source.isVirtual());
    }

    @Override
    public TreeUnit getParent() {
        return schema;
    }

    @Override
    public String getSymbolicName() {
        return "Sql";
    }

    @Override
    public void refresh() {
    }
}
