/*
 * Ties one entity to a drawing with a rectangle, an optional tint and an optional group. The
 * drawing and entity are fixed at construction, while position, color and group can change. Names
 * and attributes are read from the entity.
 */
package com.alravia.dbschema.diagram.model;

import java.util.List;

import javafx.scene.paint.Color;
import unnamed.Attribute;
import unnamed.DoubleRect;
import unnamed.TableEntity2;
import unnamed.TextMetrics;

/**
 * One entity as placed on a drawing.
 */
public class Depict {

    private final TableEntity2 entity;
    private final Drawing diagram;
    private DoubleRect position;
    private Color color;
    /**
     * Null while the depict belongs to no group, which is what isGroupFree tests.
     */
    private Group group;

    public Depict(Drawing diagram, TableEntity2 entity, DoubleRect position) {
        this.diagram = diagram;
        this.entity = entity;
        this.position = position;
    }

    public TableEntity2 getEntity() {
        return entity;
    }

    public Drawing getDiagram() {
        return diagram;
    }

    public DoubleRect getPosition() {
        return position;
    }

    public void setPosition(DoubleRect position) {
        this.position = position;
    }

    /**
     * The tint of the depict; null keeps the theme's colors.
     */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public boolean isGroupFree() {
        return group == null;
    }

    /**
     * With the flag set, the name with its schema name is measured instead of the plain name.
     */
    public double getNameWidth(boolean withSchemaName) {
        return TextMetrics.widthOf(withSchemaName ? entity.getNameWithSchemaName() : entity.getName());
    }

    @SuppressWarnings("unchecked")
    public List<Attribute> getVisibleAttributes() {
        // The double cast views the entity's own attribute list as Attribute without copying it,
        // so changes to that list show here.
        return (List<Attribute>) (List<?>) entity.getAttributes();
    }

    /**
     * Every attribute counts as visible: none is hidden and none is expanded.
     */
    public List<Attribute> getHiddenAttributes() {
        return List.of();
    }

    public boolean isExpanded(Attribute attribute) {
        return false;
    }
}
