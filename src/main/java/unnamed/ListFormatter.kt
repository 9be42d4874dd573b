package unnamed

/**
 * Utility functions for formatting and manipulating lists.
 */
object ListFormatter {
    /**
     * Joins the string representation of the objects in the provided list using the ", " delimiter.
     *
     * @param list A list of objects. If the list is empty, returns an empty string.
     * @return A string containing the joined items separated by ", ".
     */
    @JvmStatic
    fun joinWithComma(list: List<*>): String {
        // Each item is rendered with toString, so null items appear as the text null.
        return list.joinToString(", ")
    }
}
