package com.alravia.dbschema.diagram.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.CornerPosition;
import unnamed.DoubleRect;

/**
 * A note on a drawing: lines of text in a bubble whose pointer sits at one corner.
 */
public class Callout extends AbstractUnit {

    private final DoubleRect position;
    private final List<String> lines;
    private final CornerPosition corner;
    private TreeUnit attachedUnit;

    public Callout(DoubleRect position, List<String> lines, CornerPosition corner) {
        super("Callout");
        this.position = position;
        this.lines = new ArrayList<>(lines);
        this.corner = corner;
    }

    /**
     * Line height as a multiple of the font size.
     */
    public static double lineSpacing() {
        return 1.2;
    }

    public DoubleRect getPosition() {
        return position;
    }

    public List<String> getLines() {
        return lines;
    }

    public CornerPosition getCorner() {
        return corner;
    }

    /** The unit the callout points at; null for a free callout. */
    public TreeUnit attachedUnit() {
        return attachedUnit;
    }

    public void setAttachedUnit(TreeUnit attachedUnit) {
        this.attachedUnit = attachedUnit;
    }

    /** The text of a callout is its lines. */
    @Override
    public String getComment() {
        return String.join("\n", lines);
    }

    @Override
    public void setComment(String comment) {
        lines.clear();
        if (comment != null) lines.addAll(List.of(comment.split("\n", -1)));
    }

    @Override
    public TreeUnit getParent() {
        return null;
    }

    @Override
    public String getSymbolicName() {
        return "Callout";
    }

    @Override
    public void refresh() {
    }
}
