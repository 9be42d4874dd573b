/*
 * Fixed value sets for foreign key actions, index types, column specs and content types.
 */
package unnamed

enum class ForeignKeyAction { noAction, cascade, setNull, setDefault, restrict }

enum class IndexType { NORMAL, PRIMARY_KEY, UNIQUE_KEY, UNIQUE_INDEX, INDEX1, INDEX2, CLUSTER, PARTITION, SORT }

enum class ColumnSpec { normal, computed, functional }

enum class ContentType2 { UNKNOWN, JSON_ARRAY }
