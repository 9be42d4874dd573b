package unnamed

/**
 * What asked for a generated script: whether its tables are named with their schema.
 */
interface TaskOwner {
    val prefixTableWithSchema: Boolean

    companion object {
        @JvmStatic
        fun getPrefixTableWithSchema(owner: TaskOwner): Boolean = owner.prefixTableWithSchema
    }
}
