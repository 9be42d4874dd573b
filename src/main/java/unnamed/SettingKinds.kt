package unnamed

/*
 * Kinds of settings that the settings tree (TreeItemCell) gives an icon of their own. A setting of
 * such a kind implements the interface.
 */

/** A setting of how a view is shown. */
interface ViewItem

/** A setting of how procedures and functions are handled. */
interface ProcedureItem

/** A setting that stands for a named set of options (used also by the list editor). */
interface Profile {
    /** The item whose children are the profile's options, or null. */
    fun rootItem(): ListItem2?
}
