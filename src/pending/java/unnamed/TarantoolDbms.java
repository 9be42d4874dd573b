package unnamed;

import com.alravia.dbschema.dbms.Dbms;

/**
 * Extends Dbms directly, with no intermediate base class.
 */
public final class TarantoolDbms extends Dbms {
    public static final TarantoolCompanionHolder companion = new TarantoolCompanionHolder(null);

    public TarantoolDbms() {
        super("TarantoolDB", null, 2, null);
    }
}
