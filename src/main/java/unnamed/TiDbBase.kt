package unnamed

import com.alravia.dbschema.dbms.Dbms

/** TiDB: speaks the MySQL protocol and folds names like MySQL. */
open class TiDbBase(name: String = "TiDB") : Dbms(name, false, 64)
