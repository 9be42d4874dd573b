/*
 * Models a database table: a table entity plus a folder of constraints, an optional super table
 * with its discriminator, an options string, a row count that may be null, and settings for the
 * test-data generator. Its columns and foreign keys are the entity's attributes and relations
 * under other names, and its primary key is found among its indexes by type.
 */
package com.alravia.dbschema.schema;

import java.util.ArrayList;
import java.util.List;

import com.alravia.dbschema.diagram.model.Folder;
import com.alravia.dbschema.diagram.model.TreeUnit;

import unnamed.ForeignKeyOrigin;
import unnamed.IndexType;
import unnamed.TableEntity;

public class Table extends TableEntity implements DbUnit {

    private final Folder<Constraint> constraints = new Folder<>("Constraints", "Constraint", this, Constraint.class, false);
    private Table superTable;
    private String superTableDiscriminator;
    private String options;
    private Long rowCount;

    public Table(Schema schema, String name) {
        super(schema, name);
    }

    public String getDbId() {
        return getSchema().getDbId();
    }

    public Folder<Column> getColumns() {
        return getAttributes();
    }

    public Folder<ForeignKey> getForeignKeys() {
        return getRelations();
    }

    public Folder<Constraint> getConstraints() {
        return constraints;
    }

    public Index getPrimaryKey() {
        // Returns the first index of type PRIMARY_KEY; a table with none gives null.
        for (Index index : getIndexes()) {
            if (index.getType() == IndexType.PRIMARY_KEY) return index;
        }
        return null;
    }

    public Constraint createConstraint(String name) {
        // The name passes through proposeName before the constraint is built with this table as
        // its parent and added to the folder.
        Constraint constraint = new Constraint(this, constraints.proposeName(name));
        constraints.add(constraint);
        return constraint;
    }

    public Table getSuperTable() {
        return superTable;
    }

    public void setSuperTable(Table superTable) {
        this.superTable = superTable;
    }

    public String getSuperTableDiscriminator() {
        return superTableDiscriminator;
    }

    public void setSuperTableDiscriminator(String superTableDiscriminator) {
        this.superTableDiscriminator = superTableDiscriminator;
    }

    /**
     * The relation from this table to its super table, which must be set first.
     */
    public ForeignKey createSuperTableRelation() {
        // The relation is named Super_ plus this table's name, so table Invoice gives
        // Super_Invoice.
        ForeignKey fk = createRelation("Super_" + getName(), superTable);
        fk.setOrigin(ForeignKeyOrigin.SuperTable);
        return fk;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Long getRowCount() {
        return rowCount;
    }

    public void setRowCount(Long rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public List<? extends TreeUnit> getChildren() {
        // Copies the inherited children first, so constraints come last and the inherited list is
        // left unchanged.
        List<TreeUnit> children = new ArrayList<>(super.getChildren());
        children.add(constraints);
        return children;
    }

    @Override
    public void refresh() {
        // Constraints sit outside the inherited children, so they need their own refresh after the
        // inherited one.
        super.refresh();
        constraints.refresh();
    }

    @Override
    public String getSymbolicName() {
        return "Table";
    }

    /** How many rows the test-data generator inserts into the table. */
    private int generatorRowsCount = 100;
    /** Where the table comes in the generator's run: referenced tables get lower orders. */
    private int generatorOrder;

    public int getGeneratorRowsCount() {
        return generatorRowsCount;
    }

    public void setGeneratorRowsCount(int generatorRowsCount) {
        this.generatorRowsCount = generatorRowsCount;
    }

    public int getGeneratorOrder() {
        return generatorOrder;
    }

    public void setGeneratorOrder(int generatorOrder) {
        this.generatorOrder = generatorOrder;
    }
}
