/*
 * Tarantool database type on Dbms, built with false and 128 as its other constructor arguments.
 */
package unnamed;

import com.alravia.dbschema.dbms.Dbms;

public final class TarantoolDbms extends Dbms {

    public TarantoolDbms() {
        super("TarantoolDB", false, 128);
    }
}
