package com.alravia.dbschema.diagram.model;

import unnamed.DoubleRect;
import unnamed.TableEntity;

/**
 * One entity as placed on a drawing.
 */
public class Depict {

    private final TableEntity entity;
    private final Drawing diagram;
    private DoubleRect position;

    public Depict(Drawing diagram, TableEntity entity, DoubleRect position) {
        this.diagram = diagram;
        this.entity = entity;
        this.position = position;
    }

    public TableEntity getEntity() {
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
}
