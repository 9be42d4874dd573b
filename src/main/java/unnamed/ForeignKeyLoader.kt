/*
 * Collects foreign keys while a project loads and turns them into real relations later, in one
 * pass. addForeignKey and loadForeignKey both append an InternalForeignKey to a shared pending
 * list, and findForeignKey searches that list. createRelations resolves every pending entry and
 * then empties the list. Resolving late lets target tables be found by name after they have been
 * loaded.
 */
package unnamed

import com.alravia.dbschema.schema.store.ProjectLoader

class ForeignKeyLoader {

    private val foreignKeys = mutableListOf<InternalForeignKey>()

    fun addForeignKey(
        name: String?,
        sourceTable: TableEntity,
        targetTable: TableEntity,
        targetTableName: String? = null,
        targetSchemaName: String? = null,
        virtual: Boolean = false,
        deleteAction: String? = null,
        updateAction: String? = null,
        options: String? = null
    ):InternalForeignKey{
        // A null name becomes empty, which makes createRelation generate one. The relation
        // defaults to Identifying, OneMore, mandatory, range 0 to 0.
        val fk = InternalForeignKey(
            name ?:"",
            sourceTable,
            targetTable,
            virtual,
            targetSchemaName,
            targetTableName,
            RelationshipType.Identifying,
            RelationCardinality.OneMore,
            true,
            0,
            0,
            deleteAction,
            updateAction,
            options
        )
        foreignKeys.add(fk)
        return fk
    }

    fun loadForeignKey(loader:ProjectLoader, name:String, sourceTable: TableEntity):InternalForeignKey{
        var relType :RelationshipType = RelationshipType.Identifying
        // A type or cardinality text that is not an enum constant name is ignored, and the default
        // is kept.
        loader.get(XmlTag.type)?.let { try{ relType = RelationshipType.valueOf(it) }catch (ignored:IllegalArgumentException){} }
        var relCard = RelationCardinality.OneMore
        loader.get(XmlTag.cardinality)?.let { try{ relCard = RelationCardinality.valueOf(it) }catch (ignored:IllegalArgumentException){} }
        val virtual:Boolean = loader.getBoolean(XmlTag.virtual)
        val targetSchemaName:String? = loader.get(XmlTag.to_schema)
        val targetTableName:String = loader.get(XmlTag.to_table)?: ""
        // No target table is passed, so createRelation looks it up by to_table, which is empty
        // when the attribute is absent.
        val fk = InternalForeignKey(
            name,
            sourceTable,
            null,
            virtual,
            targetSchemaName,
            targetTableName,
            relType,
            relCard,
            loader.getBoolean(XmlTag.mandatory),
            loader.getInt(XmlTag.range_from),
            loader.getInt(XmlTag.range_to),
            loader.get(XmlTag.delete_action),
            loader.get(XmlTag.update_action),
            loader.get(XmlTag.options)
        )
        foreignKeys.add(fk)

        return fk
    }

    /**
     * forEach returns Unit, so also runs only after every relation has been created. After that,
     * findForeignKey finds nothing.
     */
    fun createRelations() = foreignKeys.forEach{ it.createRelation () }.also { foreignKeys.clear() }

    /**
     * Matches the source table by identity, not equality, and returns the first hit.
     */
    fun findForeignKey(sourceTable: TableEntity, name:String):InternalForeignKey? = foreignKeys.find { it.name==name && it.sourceTable === sourceTable }

    companion object{
    }
}
