package com.alravia.dbschema.schema;

import java.util.List;

import com.alravia.dbschema.diagram.model.Drawing;
import com.alravia.dbschema.diagram.model.TreeUnit;

/**
 * A diagram of the project's tables.
 */
public class Diagram extends Drawing {

    private final Project project;

    public Diagram(Project project, String name) {
        super(name);
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    @Override
    public List<? extends TreeUnit> getChildren() {
        return List.of();
    }

    @Override
    public TreeUnit getParent() {
        return project;
    }

    @Override
    public String getSymbolicName() {
        return "Diagram";
    }

    @Override
    public void refresh() {
        getDepicts().removeIf(depict -> depict.getEntity().isMarkedForDeletion());
    }
}
