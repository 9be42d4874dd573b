package unnamed

/** What the host field of a connection takes (HostValidator). */
enum class HostKind {
    /** A SQL Server host; a named instance goes in the instance field. */
    SQL_SERVER,
    /** host[:port] entries separated by commas (MongoDB). */
    MULTI_HOST,
    SINGLE_HOST;

    companion object {
        /** The kind of the DBMS's host field. */
        fun of(dbId: String): HostKind = when {
            dbId == "SqlServer" -> SQL_SERVER
            DbmsFamilyChecker.isMongoFamily(dbId) -> MULTI_HOST
            else -> SINGLE_HOST
        }
    }
}
