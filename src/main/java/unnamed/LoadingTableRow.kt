package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.dbms.DbmsSetting
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema

/** An item of an IndexFolder, read from the database by name only. */
open class LoadingTableRow(val folder: IndexFolder, name: String) : AbstractUnit(name) {
    override fun getParent(): TreeUnit = folder

    override fun getSymbolicName(): String = folder.getSymbolicName()

    override fun refresh() {}

    override fun getIcon(): NodeFactory = AppContext.indexIcon()

    /** The DDL of this item, once GenerateScriptTask has read it. */
    var script: String? = null
        private set

    fun setText(text: String) {
        script = text
    }

    /** What reads the item's DDL: the DBMS setting explorer.<dbKey>.ddl, run in the folder's schema. */
    fun generator(): ScriptTemplate {
        val owner = folder.parentUnit
        val dbId = (owner as? Schema)?.dbId ?: (owner as Project).dbId
        return ScriptTemplate(DbmsSetting(dbId, "explorer.${folder.dbKey}.ddl").getTemplate(), owner)
    }
}

/** A query template with `${name}` (and for a schema `${schemaName}`, `${catalogName}`) and the unit it reads in. */
class ScriptTemplate(private val template: String, private val unit: AbstractUnit) {
    fun template(): String = template

    fun unit(): AbstractUnit = unit
}
