package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.DbUnit

        /**
         * Quotes a db-unit name according to the rules of its DBMS.
         */
    object UnitNameQuoter {
        /**
         * Quoting follows the DBMS named by the unit's own dbId.
         */
        @JvmStatic
        fun quoteUnitName(unit: DbUnit): String =
            Dbms.get(unit.dbId).quote(unit.name)
        }
