package unnamed

/** How a query joins a table to the one it refers to. */
enum class JoinType(private val label: String) {
    INNER_JOIN("Inner Join"), LEFT_OUTER_JOIN("Left Outer Join"), RIGHT_OUTER_JOIN("Right Outer Join"), FULL_OUTER_JOIN("Full Outer Join");

    fun label(): String = label

    /** The words written in the SQL: "INNER JOIN", "LEFT OUTER JOIN", ... */
    fun sql(): String = label.uppercase()
}
