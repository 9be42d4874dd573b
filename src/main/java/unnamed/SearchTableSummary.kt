/*
 * Result row for one table, where hasError mirrors whether errorMessage is set.
 */
package unnamed

data class SearchTableSummary(val qualifiedTableName: String, val matchCount: Int, val tableResult: PreviewResult, val hasError: Boolean, val errorMessage: String?)
