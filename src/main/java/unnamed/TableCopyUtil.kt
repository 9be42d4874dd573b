/*
 * Copies the columns and the indexes of one table entity onto another. copyIndexes looks up each
 * index column on the target by name with its path, so call copyColumns first or the indexes come
 * out empty.
 */
package unnamed

import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Index

object TableCopyUtil {
    @JvmStatic
    fun copyColumns(source: TableEntity, target: TableEntity) {
        for (column in source.attributes) {
            target.createColumn(column.name, column.dataType).cloneFrom(column)
        }
    }

    @JvmStatic
    fun copyIndexes(source: TableEntity, target: TableEntity) {
        for (index in source.indexes) {
            val index1 = target.createIndex(index.name)
            index1.specificationOptions = index.specificationOptions
            index1.options = index.options
            index1.comment = index.comment
            index1.commentTags = index.commentTags
            index1.type = index.type
            index1.isVirtual = index.isVirtual
            for (column in index.columnList) {
                // A column that is not found on the target is left out of the index, with no
                // error.
                val column2 = target.getColumnByNameOrPath(column.nameWithPath)
                if (column2 != null) {
                    index1.addColumn(column2)
                    // The source's per-column options follow each column onto the new index.
                    index1.setColumnOptions(column2, index.getColumnOptions(column))
                }
            }
        }
    }
}
