/*
 * Models one index of a table entity: an ordered list of the entity's columns, an options string
 * per column, an index type that starts as NORMAL, and free-form specification and options
 * strings. ProjectLoader fills it while reading an index element and the column elements nested in
 * it.
 */
package com.alravia.dbschema.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.TreeUnit;

import unnamed.IndexType;
import unnamed.TableEntity;

public class Index extends AbstractUnit {

    private final TableEntity entity;
    /**
     * Keeps the order in which columns are added; addColumn does not check for repeats, so a
     * column added twice is listed twice.
     */
    private final List<Column> columns = new ArrayList<>();
    /**
     * Holds one string per column; setting it again replaces it, and a column that was never set
     * gives null.
     */
    private final Map<Column, String> columnOptions = new HashMap<>();
    private IndexType type = IndexType.NORMAL;
    private String specificationOptions;
    private String options;

    public Index(TableEntity entity, String name) {
        super(name);
        this.entity = entity;
    }

    public TableEntity getEntity() {
        return entity;
    }

    public IndexType getType() {
        return type;
    }

    public void setType(IndexType type) {
        this.type = type;
    }

    public String getSpecificationOptions() {
        return specificationOptions;
    }

    public void setSpecificationOptions(String specificationOptions) {
        this.specificationOptions = specificationOptions;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Returns the same live list as getColumns.
     */
    public List<Column> getColumnList() {
        return columns;
    }

    public void addColumn(Column column) {
        columns.add(column);
    }

    public String getColumnOptions(Column column) {
        return columnOptions.get(column);
    }

    public void setColumnOptions(Column column, String options) {
        columnOptions.put(column, options);
    }

    @Override
    public TreeUnit getParent() {
        return entity;
    }

    @Override
    public String getSymbolicName() {
        return "Index";
    }

    @Override
    public void refresh() {
        // Drops only the columns flagged for deletion, so the list follows deletions made in the
        // rest of the tree.
        columns.removeIf(Column::isMarkedForDeletion);
    }
}
