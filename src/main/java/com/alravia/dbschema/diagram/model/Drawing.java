/*
 * Holds what a drawing shows: depicts, groups, shapes and callouts, each in a list the drawing
 * owns, plus display settings for reference labels, background, data types, schema names, page
 * borders and JSON. The getters hand out the live lists, so callers edit the contents through
 * them. The orthogonal router is built with the drawing itself, and getDepictFor finds the depict
 * of an entity by object identity.
 */
package com.alravia.dbschema.diagram.model;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;
import unnamed.Attribute;
import unnamed.OrthogonalRouter;
import unnamed.ReferenceLabel;
import unnamed.Shape;

/**
 * A drawing of model units: each depict places one entity on it.
 */
public abstract class Drawing extends AbstractUnit {

    /**
     * The getters return these lists themselves, so adding or removing a depict, group, shape or
     * callout goes through them.
     */
    private final List<Depict> depicts = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Shape> shapes = new ArrayList<>();
    private final List<Callout> callouts = new ArrayList<>();
    /**
     * The router gets this drawing while it is still being built, before any constructor body has
     * run.
     */
    private final OrthogonalRouter routing = new OrthogonalRouter(this);
    /**
     * Reference lines carry no label until another ReferenceLabel is set.
     */
    private ReferenceLabel lineTextType = ReferenceLabel.no_text;
    private Color backgroundColor;
    /**
     * Data types are shown by default; schema names and page borders start hidden.
     */
    private boolean showDataType = true;
    private boolean showSchemaName;
    private boolean showPageBorders;
    /**
     * Set by the two-argument constructor or setJson; false otherwise.
     */
    private boolean json;

    /**
     * The space above a depict's outline, in diagram units.
     */
    public static double topInset() {
        return 2;
    }

    protected Drawing(String name) {
        super(name);
    }

    protected Drawing(String name, boolean json) {
        super(name);
        this.json = json;
    }

    public List<Depict> getDepicts() {
        return depicts;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public List<Callout> getCallouts() {
        return callouts;
    }

    public OrthogonalRouter getRouting() {
        return routing;
    }

    public ReferenceLabel getLineTextType() {
        return lineTextType;
    }

    public void setLineTextType(ReferenceLabel lineTextType) {
        this.lineTextType = lineTextType;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isShowDataType() {
        return showDataType;
    }

    public void setShowDataType(boolean showDataType) {
        this.showDataType = showDataType;
    }

    public boolean isShowSchemaName() {
        return showSchemaName;
    }

    public void setShowSchemaName(boolean showSchemaName) {
        this.showSchemaName = showSchemaName;
    }

    public boolean isShowPageBorders() {
        return showPageBorders;
    }

    public boolean isJson() {
        return json;
    }

    public void setJson(boolean json) {
        this.json = json;
    }

    /**
     * Whether the attribute carries the marker on this drawing.
     */
    public boolean hasMarker(Attribute attribute, int marker) {
        // The drawing adds no rule of its own: the attribute's answer is returned, whichever
        // drawing asks.
        return attribute.hasMarker(marker);
    }

    /**
     * Compares with ==, so only the same entity object matches, not an equal one. Returns the
     * first match, or null when the unit has no depict on this drawing.
     */
    public Depict getDepictFor(TreeUnit unit) {
        for (Depict depict : depicts) {
            if (depict.getEntity() == unit) return depict;
        }
        return null;
    }
}
