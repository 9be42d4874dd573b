package unnamed

/**
 * One step of a query plan: what the database does, on which table or index, its estimated cost
 * (and the cost before its first row), and the steps it reads from. prepare() of the plan numbers
 * the steps and places each on the timeline as percentages of the plan's highest cost.
 */
open class PlanNode(
    val operation: String?,
    val type: String?,
    val objectName: String?,
    val cost: Double,
    val startCost: Double = 0.0
) {
    val childNodes = mutableListOf<PlanNode>()
    var step = 0
    var startPercent = 0
    var endPercent = 0

    /** A step with a cost shows a bar on the timeline. */
    val isActive: Boolean get() = endPercent > 0
}
