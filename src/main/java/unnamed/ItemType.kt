package unnamed

/** The kinds of items ItemTypeCell shows. */
enum class ItemType { Table, View, Procedure, Function, Trigger, Sequence }
