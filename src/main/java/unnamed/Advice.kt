package unnamed

/** Advice shown under a database error when no advice of the DBMS matches it. */
enum class Advice(private val text: String) {
    GOOGLE_AND_HISTORY("Search the web for the error message, or look in the query history for a statement that worked before.");

    fun text(): String = text
}
