package com.alravia.dbschema.diagram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing of model units: each depict places one entity on it.
 */
public abstract class Drawing extends AbstractUnit {

    private final List<Depict> depicts = new ArrayList<>();

    protected Drawing(String name) {
        super(name);
    }

    public List<Depict> getDepicts() {
        return depicts;
    }

    public Depict getDepictFor(TreeUnit unit) {
        for (Depict depict : depicts) {
            if (depict.getEntity() == unit) return depict;
        }
        return null;
    }
}
