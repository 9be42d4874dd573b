/*
 * Models one column: its type with optional length and decimals, flags, default value, identity,
 * enumeration, options, test-data generator settings and a link to a sequence. Sub-columns live in
 * a folder owned by the column. In the tree, a column's parent is its parent column when it has
 * one and the entity otherwise. rename keeps the first prior name, and cloneFrom copies everything
 * but name and owner, rebuilding the sub-columns recursively.
 */
package com.alravia.dbschema.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.Folder;
import com.alravia.dbschema.diagram.model.TreeUnit;

import unnamed.Attribute;
import unnamed.ColumnSpec;
import unnamed.ContentType2;
import unnamed.TableEntity;

/**
 * A column of a table or view. Sub-columns (JSON and struct fields) nest under their parent column.
 */
public class Column extends AbstractUnit implements Attribute {

    private final TableEntity entity;
    private final Column parentColumn;
    /**
     * Not lazy, so the folder counts as loaded. The column is the folder's parent, which places
     * its sub-columns under it in the tree.
     */
    private final Folder<Column> subColumns = new Folder<>("Columns", "Column", this, Column.class, false);
    private DataType dataType;
    /**
     * -1 means no length and no decimals. hasLength and hasDecimal accept zero and up, so 0 is a
     * real value.
     */
    private int length = -1;
    private int decimal = -1;
    private boolean mandatory;
    private boolean unsigned;
    /**
     * The spec starts as normal and the content type as UNKNOWN.
     */
    private ColumnSpec spec = ColumnSpec.normal;
    private ContentType2 contentType = ContentType2.UNKNOWN;
    private String definition;
    private String defaultValue;
    private String identity;
    private String enumeration;
    private String options;
    private String typeOptions;
    private String priorName;
    private String generatorPattern;
    /**
     * -1 means unset for both generator settings. hasGeneratorNullsPercentage accepts 0 and up, so
     * 0 percent is a real setting.
     */
    private int generatorSeed = -1;
    private int generatorNullsPercentage = -1;
    private Sequence associatedSequence;
    private String defaultValueConstraintName;
    /**
     * Starts Unset; cloneFrom copies it along with the other settings.
     */
    private unnamed.HighlightColor toDo = unnamed.HighlightColor.Unset;

    public Column(TableEntity entity, Column parentColumn, String name, DataType dataType) {
        super(name);
        this.entity = entity;
        this.parentColumn = parentColumn;
        this.dataType = dataType;
    }

    @Override
    public TableEntity getEntity() {
        return entity;
    }

    public Column getParentColumn() {
        return parentColumn;
    }

    @Override
    public String getNameWithPath() {
        // Walks up the parent columns. For example, "zip" under "city" under "address" gives
        // "address.city.zip", and a top-level column gives just its own name.
        return parentColumn == null ? getName() : parentColumn.getNameWithPath() + "." + getName();
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * -1 when the column has no length.
     */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Zero counts as a length; only negative values mean none.
     */
    public boolean hasLength() {
        return length >= 0;
    }

    /**
     * -1 when the column has no decimal digits.
     */
    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public boolean hasDecimal() {
        return decimal >= 0;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public void setUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
    }

    public ColumnSpec getSpec() {
        return spec;
    }

    public void setSpec(ColumnSpec spec) {
        this.spec = spec;
    }

    public ContentType2 getContentType() {
        return contentType;
    }

    public void setContentType(ContentType2 contentType) {
        this.contentType = contentType;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getIdentity() {
        return identity;
    }

    public boolean isIdentity() {
        // Any non-null identity text marks the column as an identity column.
        return identity != null;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getEnumeration() {
        return enumeration;
    }

    public void setEnumeration(String enumeration) {
        this.enumeration = enumeration;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getTypeOptions() {
        return typeOptions;
    }

    public void setTypeOptions(String typeOptions) {
        this.typeOptions = typeOptions;
    }

    /**
     * The name the column had before it was renamed; null when it was not renamed.
     */
    public String getPriorName() {
        return priorName;
    }

    public void setPriorName(String priorName) {
        this.priorName = priorName;
    }

    /** The test-data generator's pattern for the column; null uses the generator's default. */
    public String getGeneratorPattern() {
        return generatorPattern;
    }

    public void setGeneratorPattern(String generatorPattern) {
        this.generatorPattern = generatorPattern;
    }

    /** -1 or lower: no fixed seed. */
    public int getGeneratorSeed() {
        return generatorSeed;
    }

    public void setGeneratorSeed(int generatorSeed) {
        this.generatorSeed = generatorSeed;
    }

    public boolean hasGeneratorNullsPercentage() {
        return generatorNullsPercentage >= 0;
    }

    public int getGeneratorNullsPercentage() {
        return generatorNullsPercentage;
    }

    public void setGeneratorNullsPercentage(int generatorNullsPercentage) {
        this.generatorNullsPercentage = generatorNullsPercentage;
    }

    @Override
    public Sequence getAssociatedSequence() {
        return associatedSequence;
    }

    public void setAssociatedSequence(Sequence associatedSequence) {
        this.associatedSequence = associatedSequence;
    }

    /** The name of the constraint that holds the default value, where the database names it. */
    public String getDefaultValueConstraintName() {
        return defaultValueConstraintName;
    }

    public void setDefaultValueConstraintName(String defaultValueConstraintName) {
        this.defaultValueConstraintName = defaultValueConstraintName;
    }

    @Override
    public unnamed.HighlightColor getToDo() {
        return toDo;
    }

    public void setToDo(unnamed.HighlightColor toDo) {
        this.toDo = toDo;
    }

    @Override
    public boolean rename(String newName) {
        // The old name must be read before super.rename replaces it.
        String prior = getName();
        if (!super.rename(newName)) return false;
        // Only the first rename is recorded. Renaming a to b and then to c keeps a as the prior
        // name. A null or unchanged name returns false and records nothing.
        if (priorName == null) priorName = prior;
        return true;
    }

    public String getTypeString() {
        // For a type that prints as NUMBER, length 10 and decimal 2 give NUMBER(10,2), and length
        // 10 with decimal -1 gives NUMBER(10). A decimal without a length is not written, and a
        // null type prints as "null".
        if (hasLength() && hasDecimal()) return dataType + "(" + length + "," + decimal + ")";
        if (hasLength()) return dataType + "(" + length + ")";
        return String.valueOf(dataType);
    }

    public Folder<Column> getSubColumns() {
        return subColumns;
    }

    public Column createSubColumn(String name, DataType dataType) {
        // proposeName appends the first free number when the name is taken, comparing names
        // ignoring case, so a second "zip" becomes "zip1". The new column shares this column's
        // entity.
        Column column = new Column(entity, this, subColumns.proposeName(name), dataType);
        subColumns.add(column);
        return column;
    }

    /**
     * Copies all but the name and the owner, sub-columns included.
     */
    public void cloneFrom(Column source) {
        // Fields are assigned directly. priorName, key and the deletion mark are not copied, so
        // the target keeps its own rename history and identity.
        dataType = source.dataType;
        length = source.length;
        decimal = source.decimal;
        mandatory = source.mandatory;
        unsigned = source.unsigned;
        spec = source.spec;
        contentType = source.contentType;
        definition = source.definition;
        defaultValue = source.defaultValue;
        identity = source.identity;
        enumeration = source.enumeration;
        options = source.options;
        typeOptions = source.typeOptions;
        generatorPattern = source.generatorPattern;
        generatorSeed = source.generatorSeed;
        generatorNullsPercentage = source.generatorNullsPercentage;
        associatedSequence = source.associatedSequence;
        defaultValueConstraintName = source.defaultValueConstraintName;
        toDo = source.toDo;
        setComment(source.getComment());
        // The tags are copied into a new map so that the two columns never share one map.
        setCommentTags(new LinkedHashMap<>(source.getCommentTags()));
        setVirtual(source.isVirtual());
        // The snapshot matters when source is this column: clearing subColumns would otherwise
        // empty the very list being copied.
        List<Column> sourceSubColumns = new ArrayList<>(source.subColumns);
        subColumns.clear();
        for (Column sub : sourceSubColumns) {
            // Each copy is named through proposeName in the emptied folder, then cloned from its
            // source sub-column. This recurses to any depth of nesting.
            createSubColumn(sub.getName(), sub.dataType).cloneFrom(sub);
        }
    }

    @Override
    public List<? extends TreeUnit> getChildren() {
        return subColumns;
    }

    @Override
    public TreeUnit getParent() {
        // Sub-columns hang under their parent column, and top-level columns under the entity.
        return parentColumn != null ? parentColumn : entity;
    }

    @Override
    public String getSymbolicName() {
        return "Column";
    }

    @Override
    public void refresh() {
        // Removes sub-columns marked for deletion and refreshes the rest, which recurses through
        // the nested folders.
        subColumns.refresh();
    }
}
