package com.alravia.dbschema.schema;

import unnamed.TableEntity;

public class View extends TableEntity {

    private String script;

    public View(Schema schema, String name) {
        super(schema, name);
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    @Override
    public boolean isView() {
        return true;
    }

    @Override
    public String getSymbolicName() {
        return "View";
    }
}
