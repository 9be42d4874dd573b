package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.sql.ResultSet

/** The plan of one statement: the root of its plan tree, named by the statement. */
class ExplainPlan(statement: String) : PlanNode("Statement", null, statement, 0.0) {

    /** Numbers the steps in tree order and sets their timeline percentages from the highest cost. */
    fun prepare() {
        val nodes = mutableListOf<PlanNode>()
        fun collect(node: PlanNode) {
            nodes.add(node)
            node.childNodes.forEach { collect(it) }
        }
        childNodes.forEach { collect(it) }
        val total = nodes.maxOfOrNull { it.cost } ?: 0.0
        nodes.forEachIndexed { i, node ->
            node.step = i + 1
            if (total > 0.0) {
                node.startPercent = (node.startCost * 100 / total).toInt()
                node.endPercent = (node.cost * 100 / total).toInt().coerceAtLeast(1)
            }
        }
    }

    companion object {
        /** A plan in PostgreSQL's JSON form: nodes with "Node Type", "Relation Name" or "Index Name", costs and "Plans". */
        fun fromJson(statement: String, json: String): ExplainPlan {
            val plan = ExplainPlan(statement)
            fun node(json: JsonNode): PlanNode {
                val join = json.path("Join Type").asText(null)
                val node = PlanNode(
                    json.path("Node Type").asText(),
                    join ?: json.path("Strategy").asText(null),
                    listOfNotNull(json.path("Relation Name").asText(null), json.path("Index Name").asText(null)).joinToString(" / ").ifEmpty { null },
                    json.path("Total Cost").asDouble(),
                    json.path("Startup Cost").asDouble()
                )
                json.path("Plans").forEach { node.childNodes.add(node(it)) }
                return node
            }
            ObjectMapper().readTree(json).forEach { plan.childNodes.add(node(it.path("Plan"))) }
            return plan
        }

        /**
         * A plan as rows (MySQL, MariaDB and the others): one step a row, in the order the database reads the
         * tables. Columns select_type, type, table, key and rows where the database has them, else the first column.
         */
        fun fromRows(statement: String, rs: ResultSet): ExplainPlan {
            val plan = ExplainPlan(statement)
            val meta = rs.metaData
            val labels = (1..meta.columnCount).map { meta.getColumnLabel(it).lowercase() }
            fun cell(name: String): String? = labels.indexOf(name).takeIf { it >= 0 }?.let { rs.getString(it + 1) }
            while (rs.next()) {
                val table = cell("table")
                val key = cell("key")
                plan.childNodes.add(PlanNode(
                    cell("select_type") ?: rs.getString(1),
                    cell("type"),
                    if (table != null && key != null) "$table / $key" else table,
                    cell("rows")?.toDoubleOrNull() ?: 0.0
                ))
            }
            return plan
        }
    }
}
