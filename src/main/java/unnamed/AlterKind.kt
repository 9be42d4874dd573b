package unnamed

/** The change a TreeNodeData stands for. */
enum class AlterKind { create, drop, change }
