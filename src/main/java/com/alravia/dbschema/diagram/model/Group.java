package com.alravia.dbschema.diagram.model;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;
import unnamed.DoubleRect;
import unnamed.TextMetrics;

/**
 * A named, tinted area of a drawing that holds some of its depicts.
 */
public class Group {

    private String name;
    private final DoubleRect position;
    private Color color;
    private final List<Depict> depicts = new ArrayList<>();

    public Group(String name, DoubleRect position, Color color) {
        this.name = name;
        this.position = position;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public DoubleRect getPosition() {
        return position;
    }

    public Color getColor() {
        return color;
    }

    public List<Depict> getDepicts() {
        return depicts;
    }

    public double getNameWidth() {
        return TextMetrics.widthOf(name);
    }
}
