package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;
import com.alravia.dbschema.schema.DataType;
import com.alravia.dbschema.schema.Sequence;

import java.util.List;

/**
 * A column of an entity, as foreign keys and indexes see it.
 */
public interface Attribute extends TreeUnit {

    DataType getDataType();

    TableEntity2 getEntity();

    String getNameWithPath();

    boolean isMandatory();

    boolean isVirtual();

    ColumnSpec getSpec();

    ContentType2 getContentType();

    /**
     * Whether the attribute carries the marker bit (1 primary key, 4 index, 131072 foreign key ...).
     */
    default boolean hasMarker(int marker) {
        return false;
    }

    default boolean isCollapsable() {
        return false;
    }

    default boolean isSelectable() {
        return false;
    }

    default boolean isTicked() {
        return false;
    }

    default Sequence getAssociatedSequence() {
        return null;
    }

    default Attribute getParentAttribute() {
        return null;
    }

    default List<? extends Attribute> getSubAttributes() {
        return List.of();
    }

    /** How SQL names the attribute. */
    String ref();

    void setComment(String comment);

    default HighlightColor getToDo() {
        return HighlightColor.Unset;
    }

    String getTypeString();

    default String getTypeString(TypeStringMode mode) {
        return getTypeString();
    }

    /**
     * The nesting depth: 0 for a column, 1 for its sub-column ...
     */
    static int depthOf(Attribute attribute) {
        String path = attribute.getNameWithPath();
        return path == null ? 0 : (int) path.chars().filter(c -> c == '.').count();
    }
}
