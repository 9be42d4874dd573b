package unnamed

import com.alravia.dbschema.dbms.Dbms

/** Starburst: Trino, which folds unquoted names to lower case. */
open class StarburstBase(name: String) : Dbms(name, false, 128)
