/*
 * Describes a link from a source table entity to a target one through paired attribute lists, with
 * column access, cascade text, cardinality and origin. Its default methods return the typed
 * entities as plain tree units, so implementors supply only getEntity and getTargetEntity for
 * them.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;

import java.util.List;

public interface Relationship extends TreeUnit {

    @Override
    String getName();

    TableEntity2 getEntity();

    TableEntity2 getTargetEntity();

    List getSourceAttributes();

    List getTargetAttributes();

    Attribute getColumnAt(int index, boolean reverse);

    String getColumnsName();

    String getCascadeText();

    int getColumnCount();

    boolean isAutoReference();

    Attribute getLastSourceAttribute();
    Attribute getLastTargetAttribute();

    ForeignKeyOrigin getVirtualType();
    boolean hasFlag(int fk_explicit_fields_from_source_table);

    RelationshipType getRelationType();
    RelationCardinality getRelationCardinality();

    boolean isVirtual();

    /**
     * The unit the line leaves from: the entity, or the shape of a shape's line.
     */
    default TreeUnit getOwnerEntity() {
        return getEntity();
    }

    default TreeUnit requireTargetEntity() {
        return getTargetEntity();
    }
    /**
     * As an interface field it is implicitly public, static and final.
     */
    UnitHolder DEFAULT = UnitHolder.INSTANCE;
}
