/*
 * A shared function object that turns a Schema into a lazy Sequence over its entities, for use
 * wherever a Function1 is expected. invoke casts its argument to Schema, so any other type throws
 * ClassCastException.
 */
package unnamed;

import com.alravia.dbschema.schema.Schema;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class EntitySequenceMapper implements Function1 {
    public static final EntitySequenceMapper INSTANCE = new EntitySequenceMapper();

    EntitySequenceMapper() {
    }

    public final Sequence<TableEntity> entitySequence(Schema it) {
        return CollectionsKt.asSequence(it.getEntities());
    }

    @Override
    public Object invoke(Object o) {
        return entitySequence((Schema) o);
    }

}
