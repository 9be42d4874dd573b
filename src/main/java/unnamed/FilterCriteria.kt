package unnamed

/**
 * What the project tree's filter field asks for: the text, and how to match it.
 */
data class FilterCriteria(
    val text: String? = null,
    val isRegex: Boolean = false,
    val isExact: Boolean = false,
    val searchComments: Boolean = false,
    val searchTags: Boolean = false,
)
