package com.alravia.dbschema.diagram.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.Icon;
import unnamed.NodeFactory;

/**
 * Base of the named model units: name, comment, comment tags, the virtual flag and the deletion mark.
 */
public abstract class AbstractUnit implements TreeUnit {

    private String name;
    private String comment;
    private Map<String, String> commentTags = new LinkedHashMap<>();
    private boolean virtual;
    private boolean markedForDeletion;
    private String key;

    protected AbstractUnit(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns false when the name stays the same.
     */
    public boolean rename(String newName) {
        if (newName == null || newName.equals(name)) {
            return false;
        }
        name = newName;
        return true;
    }

    /** A unit has no children unless it holds folders. */
    @Override
    public List<? extends TreeUnit> getChildren() {
        return List.of();
    }

    /**
     * The database kind (dbId) of the project the unit belongs to.
     */
    public String dbmsFor() {
        TreeUnit unit = this;
        while (unit != null && !(unit instanceof com.alravia.dbschema.schema.Project)) unit = unit.getParent();
        return unit != null ? ((com.alravia.dbschema.schema.Project) unit).getDbId() : "LogicalDesign";
    }

    /** How messages name the unit. */
    public String ref() {
        return getName();
    }

    @Override
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public Map<String, String> getCommentTags() {
        return commentTags;
    }

    public void setCommentTags(Map<String, String> commentTags) {
        this.commentTags = commentTags != null ? commentTags : new LinkedHashMap<>();
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    @Override
    public void markForDeletion() {
        markedForDeletion = true;
    }

    @Override
    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    /**
     * A key that stays with the unit across renames (layouts and preferences refer to units by it).
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The stylesheet draws the icon of the unit's kind: "icon-table", "icon-foreign-key", ...
     */
    @Override
    public NodeFactory getIcon() {
        return new Icon(getSymbolicName().toLowerCase(Locale.ROOT).replace(' ', '-'));
    }

    @Override
    public String toString() {
        return name;
    }
}
