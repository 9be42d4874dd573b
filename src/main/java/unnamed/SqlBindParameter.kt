/*
 * One bind placeholder: its kind, optional name, and lookup key.
 */
package unnamed

data class SqlBindParameter(val kind: BindKind, val name: String?, val key: String)
