/*
 * Models a view: a table entity whose definition is a script string, with its columns held as
 * attributes, a sync priority starting at -1, and isView answering true. ProjectLoader stores the
 * body of a script element here.
 */
package com.alravia.dbschema.schema;

import com.alravia.dbschema.diagram.model.Folder;

import unnamed.TableEntity;

public class View extends TableEntity {

    private String script;
    private int syncPriority = -1;

    public View(Schema schema, String name) {
        super(schema, name);
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public Folder<Column> getColumns() {
        return getAttributes();
    }

    /** Where the view goes among the sync statements; -1 for the default place. */
    public int getSyncPriority() {
        return syncPriority;
    }

    public void setSyncPriority(int syncPriority) {
        this.syncPriority = syncPriority;
    }

    @Override
    public boolean isView() {
        // Also answers true for materialized views, which extend this class.
        return true;
    }

    @Override
    public String getSymbolicName() {
        return "View";
    }
}
