/*
 * Holds what tables, views and materialized views share: the owning schema and three folders for
 * columns, indexes and outgoing foreign keys. The folders are the entity's tree children. The
 * create methods add new members to them after asking each folder for a name. Incoming foreign
 * keys are not stored; they are found by scanning the whole project on each call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.Folder;
import com.alravia.dbschema.diagram.model.TreeUnit;
import com.alravia.dbschema.schema.Column;
import com.alravia.dbschema.schema.DataType;
import com.alravia.dbschema.schema.ForeignKey;
import com.alravia.dbschema.schema.Index;
import com.alravia.dbschema.schema.Schema;

/**
 * Base of Table, View and MaterializedView: columns, indexes and the foreign keys going out.
 */
public abstract class TableEntity extends AbstractUnit implements TableEntity2 {

    private final Schema schema;
    /**
     * The folders are final and made once per entity, so callers can keep the returned references.
     */
    private final Folder<Column> attributes = new Folder<>("Columns", "Column", this, Column.class, false);
    private final Folder<Index> indexes = new Folder<>("Indexes", "Index", this, Index.class, false);
    private final Folder<ForeignKey> relations = new Folder<>("Foreign Keys", "Foreign Key", this, ForeignKey.class, false);

    protected TableEntity(Schema schema, String name) {
        super(name);
        this.schema = schema;
    }

    public Schema getSchema() {
        return schema;
    }

    @Override
    public Folder<Column> getAttributes() {
        return attributes;
    }

    public Folder<Index> getIndexes() {
        return indexes;
    }

    @Override
    public Folder<ForeignKey> getRelations() {
        return relations;
    }

    /**
     * The foreign keys of all the project's entities that point to this one.
     */
    @Override
    public List<ForeignKey> getImportedRelations() {
        // A new list is built per call, and the cost grows with the number of foreign keys in the
        // project.
        List<ForeignKey> result = new ArrayList<>();
        for (Schema other : schema.getProject().getSchemas()) {
            for (TableEntity entity : other.getEntities()) {
                for (ForeignKey fk : entity.getRelations()) {
                    // The comparison is by identity, so only keys whose target is this very object
                    // count. A key from this entity to itself is included.
                    if (fk.getTargetEntity() == this) result.add(fk);
                }
            }
        }
        return result;
    }

    @Override
    public String getNameWithSchemaName() {
        return schema.getName() + "." + getName();
    }

    @Override
    public boolean isView() {
        return false;
    }

    @Override
    public TreeUnit getParent() {
        return schema;
    }

    @Override
    public List<? extends TreeUnit> getChildren() {
        return List.of(attributes, indexes, relations);
    }

    @Override
    public void refresh() {
        attributes.refresh();
        indexes.refresh();
        relations.refresh();
    }

    public Column createColumn(String name, DataType dataType) {
        // The column gets the name that the folder proposes from the argument, so read the name
        // back from the result. The same holds for indexes and foreign keys below.
        Column column = new Column(this, null, attributes.proposeName(name), dataType);
        attributes.add(column);
        return column;
    }

    public Index createIndex(String name) {
        Index index = new Index(this, indexes.proposeName(name));
        indexes.add(index);
        return index;
    }

    public ForeignKey createRelation(String name, TableEntity target) {
        ForeignKey fk = new ForeignKey(this, relations.proposeName(name), target);
        relations.add(fk);
        return fk;
    }

    /**
     * A plain column name, or a dotted path down the sub-columns ("address.city").
     */
    public Column getColumnByNameOrPath(String path) {
        if (path == null) return null;
        // An exact match comes first, so a column whose own name contains a dot is found before
        // the path is split.
        Column column = attributes.getByName(path);
        if (column != null) return column;
        String[] parts = path.split("\\.");
        column = attributes.getByName(parts[0]);
        // Each step looks among the previous column's sub-columns, and a missing step makes the
        // method return null. For example, "address.zip" gives null when address has no zip
        // sub-column.
        for (int i = 1; i < parts.length && column != null; i++) {
            column = column.getSubColumns().getByName(parts[i]);
        }
        return column;
    }
}
