/*
 * Kinds of schema objects, each paired with the model class it stands for. OR and AND both carry
 * AbstractUnit rather than a specific class.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.schema.Column;
import com.alravia.dbschema.schema.Constraint;
import com.alravia.dbschema.schema.ForeignKey;
import com.alravia.dbschema.schema.Index;
import com.alravia.dbschema.schema.Schema;
import com.alravia.dbschema.schema.Table;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ObjectType {
    Schemas(Schema.class),
    Tables(Table.class),
    Columns(Column.class),
    Indices(Index.class),
    ForeignKeys(ForeignKey.class),
    Constraints(Constraint.class),
    OR(AbstractUnit.class),
    AND(AbstractUnit.class);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    /**
     * Model class for this kind; every listed constant passes a non-null class.
     */
    private final Class type;

    ObjectType(Class type) {
        this.type = type;
    }

    public final Class getType() {
        return this.type;
    }
}
