package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;
import com.alravia.dbschema.schema.DataType;

/**
 * A column of an entity, as foreign keys and indexes see it.
 */
public interface Attribute extends TreeUnit {

    DataType getDataType();

    TableEntity2 getEntity();

    String getNameWithPath();
}
