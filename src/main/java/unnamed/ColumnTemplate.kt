package unnamed

/**
 * An aggregate applied to a query column; "?" stands for the column reference.
 */
enum class ColumnTemplate(private val pattern: String) {
    count("count(?)"), sum("sum(?)"), min("min(?)"), max("max(?)"), avg("avg(?)");

    fun pattern(): String = pattern

    /** The SQL form for the database kind: the same in every SQL database, none for document stores. */
    fun formatFor(dbms: String): String? = if (DbmsFamilyChecker.isMongoFamily(dbms)) null else pattern
}
