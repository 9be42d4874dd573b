/*
 * Holds one foreign key as read from a project file until it can become a real ForeignKey on its
 * source table. Column names are gathered in two parallel lists through addColumnPair.
 * createRelation then resolves the target schema and table, picks a name, and copies the logical
 * settings, actions and comments onto the new key. Last, it matches each column pair. As a tree
 * unit it is a leaf, with no parent or children.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.ForeignKey
import org.apache.logging.log4j.LogManager

class InternalForeignKey(
    name:String,
    val sourceTable:TableEntity,
    private var targetTable: TableEntity?=null,
    private val virtual:Boolean,
    private val targetSchemaName:String?,
    private val targetTableName:String?,
    private val relationType: RelationshipType,
    private val cardinality: RelationCardinality,
    private val mandatory:Boolean,
    private val rangeFrom:Int,
    private val rangeTo:Int,
    private var deleteActionName:String?,
    private var updateActionName:String?,
    var options:String?,

):AbstractUnit(name){


    /**
     * Appends to both lists together, so index i in each list names the same pair.
     */
    fun addColumnPair(sourceColumn:String?, targetColumn:String? ){
        sourceColumns.add(sourceColumn)
        targetColumns.add(targetColumn)
    }
    val sourceColumns = arrayListOf<String?>()
    val targetColumns = arrayListOf<String?>()
    /**
     * Base actions, applied first in createRelation. A matching deleteActionName or
     * updateActionName overrides them.
     */
    var deleteAction2: ForeignKeyAction = ForeignKeyAction.noAction
    var updateAction2: ForeignKeyAction = ForeignKeyAction.noAction

    override fun refresh() {}

    override fun getIcon(): NodeFactory
    {
        return AppContext.foreignKeyIcon()
    }

    override fun getSymbolicName(): String {
        return "InternalFk"
    }

    override fun getChildren(): List<TreeUnit>{
        return listOf<TreeUnit>()
    }

    override fun getParent(): TreeUnit? {
        return null
    }

    // Resolves the target table and creates the real foreign key on the source table.
    fun createRelation() {
        // A null targetSchemaName means the target is in the source table's own schema.
        val schema =
            if (targetSchemaName == null) sourceTable.schema
            else sourceTable.schema.project.getSchema(targetSchemaName)
        // If the schema or the target table cannot be resolved, the problem is logged and no
        // relation is created.
        if ( schema == null ){
            logger.d{
                "SAXProjectLoader foreign key loader error: Schema " + targetSchemaName + " not found."
            }
            return
        }
        // A table passed at construction is used as is; otherwise getTableOrViewMatView is asked
        // for targetTableName.
        val targetTable = this.targetTable ?: run {
            val targetTable = if( targetTableName!=null )schema.getTableOrViewMatView(targetTableName) else null
            if (targetTable == null) {
                logger.d({
                    (
                            "SAXProjectLoader foreign key loader error: table " +
                                    targetTableName +
                                    " not found.")
                })
                return
            }
            targetTable
        }
        var cnsName = name
        // An empty name gets a generated one. For example, source orders and target customers give
        // "FK_orders customers", with the prefix in the dbms's default case. With a maximum length
        // of 10 this is cut to "FK_orders " (with a trailing space) and then passed to proposeName
        // on the source table's relations.
        if( "" == cnsName ) {
            val dbms = Dbms.get(schema.dbId)
            cnsName = (dbms.toDefaultCases("FK_")) + sourceTable.getName()+" "+targetTable.getName()
            if( cnsName.length > dbms.getMaxForeignKeyNameLength().get() ){
                cnsName = cnsName.substring(0, dbms.getMaxForeignKeyNameLength().get().toInt())
            }
            cnsName =  sourceTable.getRelations().proposeName(cnsName)
        }
        val cns: ForeignKey = sourceTable.createRelation(cnsName, targetTable)
        cns.setVirtual(virtual)
        cns.setOptions(options)
        cns.setRelationType(relationType)
        cns.setRelationCardinality(cardinality)
        cns.setLogicalMandatory(mandatory)
        cns.setLogicalRangeFrom(rangeFrom)
        cns.setLogicalRangeTo(rangeTo)
        cns.setComment(comment)
        // The tags map is copied, so the new key does not share it with this object.
        cns.setCommentTags(LinkedHashMap(commentTags))
        // The stored actions are set first. Then each name string that equals an action's toString
        // replaces the matching action. Names that match none leave the stored actions in place.
        cns.setDeleteAction(deleteAction2)
        cns.setUpdateAction(updateAction2)
        if (ForeignKeyAction.cascade.toString() == deleteActionName) {
            cns.setDeleteAction(ForeignKeyAction.cascade)
        }
        if (ForeignKeyAction.cascade.toString() == updateActionName) {
            cns.setUpdateAction(ForeignKeyAction.cascade)
        }
        if (ForeignKeyAction.setNull.toString() == deleteActionName) {
            cns.setDeleteAction(ForeignKeyAction.setNull)
        }
        if (ForeignKeyAction.setNull.toString() == updateActionName) {
            cns.setUpdateAction(ForeignKeyAction.setNull)
        }
        if (ForeignKeyAction.setDefault.toString() == deleteActionName) {
            cns.setDeleteAction(ForeignKeyAction.setDefault)
        }
        if (ForeignKeyAction.setDefault.toString() == updateActionName) {
            cns.setUpdateAction(ForeignKeyAction.setDefault)
        }
        if (ForeignKeyAction.restrict.toString() == deleteActionName) {
            cns.setDeleteAction(ForeignKeyAction.restrict)
        }
        if (ForeignKeyAction.restrict.toString() == updateActionName) {
            cns.setUpdateAction(ForeignKeyAction.restrict)
        }
        // Pairs are walked in step, and the loop stops at the end of the shorter list.
        val iterator1 = sourceColumns.iterator()
        val iterator2 = targetColumns.iterator()
        while (iterator1.hasNext() && iterator2.hasNext()) {
            val sourceColumnName = iterator1.next()
            val targetColumnName = iterator2.next()
            var sourceColumn: Column? = cns.getEntity().getColumnByNameOrPath(sourceColumnName)
            var targetColumn: Column? = cns.getTargetEntity().getColumnByNameOrPath(targetColumnName)
            // When the source column resolves and the target column is named but absent, that
            // target column is created with the source column's data type.
            if (sourceColumn != null && targetColumn == null && !targetColumnName.isNullOrBlank()) {
                targetColumn = cns.getTargetEntity().createColumn(
                    targetColumnName,
                    sourceColumn.getDataType()
                )
            }
            // Only a pair where neither side resolves is skipped.
            if (sourceColumn == null && targetColumn == null ) {
                logger.d{
                    (
                            "SAXProjectLoader foreign key loader error: "
                                    + cns.getName()
                                    + " on "
                                    + cns.getEntity()
                                    + " - pair of columns "
                                    + sourceColumnName
                                    + ", "
                                    + targetColumnName
                                    + " not found.")
                }
                continue
            }
            cns.addColumns(sourceColumn, targetColumn)
        }
    }

    /**
     * Inside the companion, this::class names the Companion class, so
     * unnamed.InternalForeignKey$Companion becomes unnamed.InternalForeignKey.
     */
    companion object{ private val logger = LogWrapper(LogManager.getLogger(this::class.java.name.replace("\$Companion","")))}
}
