/*
 * Builds one path string from a list of column units. The first unit is rendered as its alias or
 * its reference, wrapped in firstQuote; each later unit is rendered as its name wrapped in quote,
 * joined by separator. With the defaults, units a, b and c give a's ref followed by " -> 'b' ->
 * 'c'". An empty list gives an empty string.
 */
package unnamed

object ReferenceListJoiner {

    @JvmStatic
    fun joinRefs(
        list: List<SubColumnUnit>,
        separator: String = " -> ",
        quote: String = "'",
        firstQuote: String = "",
        aliasForJsonArray: Boolean = true
    ): String {

        val builder = StringBuilder()

        for (i in list.indices) {

            val column = list[i]

            if (i > 0) {
                builder.append(separator)
            }

            if (i == 0) {

                // The alias replaces the reference only when the flag is on, the alias is non-null
                // and the content type is JSON_ARRAY.
                val useAlias =
                    aliasForJsonArray
                            && column.alias != null
                            && column.contentType == ContentType2.JSON_ARRAY

                builder.append(firstQuote)
                    .append(if (useAlias) column.alias else column.ref())
                    .append(firstQuote)

            } else {

                builder.append(quote)
                    .append(column.getName())
                    .append(quote)
            }
        }

        return builder.toString()
    }
}
