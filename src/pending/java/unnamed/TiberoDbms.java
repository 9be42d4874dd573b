package unnamed;

import com.alravia.dbschema.dbms.Dbms;

/**
 * Extends Dbms directly, with no intermediate base class.
 */
public final class TiberoDbms extends Dbms {
    public static final TiberoCompanionHolder companion = new TiberoCompanionHolder(null);

    public TiberoDbms() {
        super("Tibero", null, 2, null);
    }
}
