/*
 * Models a foreign key as two parallel column lists: the source column at each index references
 * the target column at that same index. addColumns and clearAttributes change both lists together,
 * and getColumnAt, getColumnCount and the last-attribute getters read them by that shared index.
 * The delete and update actions make the cascade text, while the relation type and cardinality
 * codes together answer hasFlag. The source entity is the key's tree parent.
 */
package com.alravia.dbschema.schema;

import java.util.ArrayList;
import java.util.List;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.TreeUnit;

import unnamed.Attribute;
import unnamed.ForeignKeyAction;
import unnamed.ForeignKeyOrigin;
import unnamed.RelationCardinality;
import unnamed.Relationship;
import unnamed.RelationshipType;
import unnamed.TableEntity;

/**
 * A foreign key from columns of its entity to columns of the target entity, paired by position.
 */
public class ForeignKey extends AbstractUnit implements Relationship {

    private final TableEntity entity;
    private final TableEntity targetEntity;
    /**
     * Must stay as long as targetAttributes; the getters return the lists themselves, so callers
     * that add to one list directly must add to the other too.
     */
    private final List<Column> sourceAttributes = new ArrayList<>();
    private final List<Column> targetAttributes = new ArrayList<>();
    /**
     * noAction is the default, and getCascadeText leaves it out.
     */
    private ForeignKeyAction deleteAction = ForeignKeyAction.noAction;
    private ForeignKeyAction updateAction = ForeignKeyAction.noAction;
    private RelationshipType relationType = RelationshipType.NonIdentifying;
    private RelationCardinality relationCardinality = RelationCardinality.ZeroMore;
    private boolean logicalMandatory;
    private int logicalRangeFrom;
    private int logicalRangeTo;
    private String options;
    /**
     * Defaults to User; getVirtualType returns it.
     */
    private ForeignKeyOrigin origin = ForeignKeyOrigin.User;

    public ForeignKey(TableEntity entity, String name, TableEntity targetEntity) {
        super(name);
        this.entity = entity;
        this.targetEntity = targetEntity;
    }

    @Override
    public TableEntity getEntity() {
        return entity;
    }

    @Override
    public TableEntity getTargetEntity() {
        return targetEntity;
    }

    @Override
    public List<Column> getSourceAttributes() {
        return sourceAttributes;
    }

    @Override
    public List<Column> getTargetAttributes() {
        return targetAttributes;
    }

    /**
     * A pair with a missing end (a column the loader could not find) is left out.
     */
    public void addColumns(Column source, Column target) {
        // The whole pair is dropped rather than one side, so the two lists stay paired by index.
        if (source == null || target == null) return;
        sourceAttributes.add(source);
        targetAttributes.add(target);
    }

    public void clearAttributes() {
        sourceAttributes.clear();
        targetAttributes.clear();
    }

    @Override
    public Attribute getColumnAt(int index, boolean reverse) {
        // reverse reads the target side; an index at or past getColumnCount throws
        // IndexOutOfBoundsException.
        return reverse ? targetAttributes.get(index) : sourceAttributes.get(index);
    }

    @Override
    public String getColumnsName() {
        List<String> names = new ArrayList<>();
        for (Column column : sourceAttributes) names.add(column.getName());
        // Only source column names, joined as "a, b"; no columns gives an empty string.
        return String.join(", ", names);
    }

    @Override
    public String getCascadeText() {
        // For delete action D and update action U the text is "on delete D on update U"; with only
        // one set, just that clause; with neither, an empty string.
        String text = deleteAction != ForeignKeyAction.noAction ? "on delete " + deleteAction : "";
        if (updateAction != ForeignKeyAction.noAction) text += (text.isEmpty() ? "" : " ") + "on update " + updateAction;
        return text;
    }

    @Override
    public int getColumnCount() {
        return sourceAttributes.size();
    }

    @Override
    public boolean isAutoReference() {
        // Compares references, so it is true only when the target is the very same entity object.
        return entity == targetEntity;
    }

    @Override
    public Attribute getLastSourceAttribute() {
        // Null when the key has no columns.
        return sourceAttributes.isEmpty() ? null : sourceAttributes.get(sourceAttributes.size() - 1);
    }

    @Override
    public Attribute getLastTargetAttribute() {
        return targetAttributes.isEmpty() ? null : targetAttributes.get(targetAttributes.size() - 1);
    }

    @Override
    public ForeignKeyOrigin getVirtualType() {
        return origin;
    }

    public void setOrigin(ForeignKeyOrigin origin) {
        this.origin = origin;
    }

    @Override
    public boolean hasFlag(int flag) {
        // Both codes are ORed into one bit set, so a flag matches if either has the bit: with
        // codes 1 and 4, flag 4 gives (1|4)&4 = 4, so true.
        return ((relationType.getCode() | relationCardinality.getCode()) & flag) != 0;
    }

    @Override
    public RelationshipType getRelationType() {
        return relationType;
    }

    public void setRelationType(RelationshipType relationType) {
        this.relationType = relationType;
    }

    @Override
    public RelationCardinality getRelationCardinality() {
        return relationCardinality;
    }

    public void setRelationCardinality(RelationCardinality relationCardinality) {
        this.relationCardinality = relationCardinality;
    }

    public ForeignKeyAction getDeleteAction() {
        return deleteAction;
    }

    public void setDeleteAction(ForeignKeyAction deleteAction) {
        this.deleteAction = deleteAction;
    }

    public ForeignKeyAction getUpdateAction() {
        return updateAction;
    }

    public void setUpdateAction(ForeignKeyAction updateAction) {
        this.updateAction = updateAction;
    }

    public boolean isLogicalMandatory() {
        return logicalMandatory;
    }

    public void setLogicalMandatory(boolean logicalMandatory) {
        this.logicalMandatory = logicalMandatory;
    }

    public int getLogicalRangeFrom() {
        return logicalRangeFrom;
    }

    public void setLogicalRangeFrom(int logicalRangeFrom) {
        this.logicalRangeFrom = logicalRangeFrom;
    }

    public int getLogicalRangeTo() {
        return logicalRangeTo;
    }

    public void setLogicalRangeTo(int logicalRangeTo) {
        this.logicalRangeTo = logicalRangeTo;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    @Override
    public TreeUnit getParent() {
        return entity;
    }

    @Override
    public String getSymbolicName() {
        return "Foreign Key";
    }

    @Override
    public void refresh() {
    }
}
