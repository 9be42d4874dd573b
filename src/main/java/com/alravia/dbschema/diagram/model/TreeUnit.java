package com.alravia.dbschema.diagram.model;

import java.util.List;
import java.util.Map;

import unnamed.NodeFactory;

/**
 * A node of the project tree: project, schema, folder, table, column and the others.
 */
public interface TreeUnit {

    String getName();

    List<? extends TreeUnit> getChildren();

    TreeUnit getParent();

    NodeFactory getIcon();

    String getSymbolicName();

    void refresh();

    void markForDeletion();

    boolean isMarkedForDeletion();

    String getComment();

    Map<String, String> getCommentTags();

    /**
     * The name shown for the unit on a drawing.
     */
    default String getDisplayName(Drawing drawing) {
        return getName();
    }
}
