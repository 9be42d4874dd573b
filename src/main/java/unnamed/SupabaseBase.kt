package unnamed

import com.alravia.dbschema.dbms.Dbms

/** Supabase: a hosted PostgreSQL, with its names and limits. */
open class SupabaseBase(name: String) : Dbms(name, false, 63)
