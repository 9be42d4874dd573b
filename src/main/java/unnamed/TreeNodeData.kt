package unnamed

/** A node of a change tree: its name, icon, details and the change it stands for (StyledItemCell, ItemTextCell). */
class TreeNodeData(val name: String, val icon: Icon?, val details: String?, val alterKind: AlterKind?)
