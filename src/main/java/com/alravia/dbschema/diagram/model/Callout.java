package com.alravia.dbschema.diagram.model;

import java.util.List;

import unnamed.CornerPosition;
import unnamed.DoubleRect;

/**
 * A note on a drawing: lines of text in a bubble whose pointer sits at one corner.
 */
public class Callout {

    private final DoubleRect position;
    private final List<String> lines;
    private final CornerPosition corner;

    public Callout(DoubleRect position, List<String> lines, CornerPosition corner) {
        this.position = position;
        this.lines = lines;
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
}
