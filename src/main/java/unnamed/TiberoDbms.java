/*
 * Tibero database type on Dbms, built with true and 128 as its other constructor arguments.
 */
package unnamed;

import com.alravia.dbschema.dbms.Dbms;

public final class TiberoDbms extends Dbms {

    public TiberoDbms() {
        super("Tibero", true, 128);
    }
}
