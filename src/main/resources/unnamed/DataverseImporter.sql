::: Tables
SELECT ds.DatasetName FROM Metadata.`Dataset` ds WHERE ds.DataverseName IN [?, ?] ORDER BY ds.DatasetName
::: Columns
SELECT ds.DatasetName, f.FieldName, f.FieldType, 0, 0, f.IsNullable
FROM Metadata.`Dataset` ds, Metadata.`Datatype` dt, dt.Derived.Record.Fields f
WHERE ds.DataverseName IN [?, ?] AND dt.DataverseName = ds.DataverseName AND dt.DatatypeName = ds.DatatypeName
ORDER BY ds.DatasetName
::: Indexes
SELECT i.DatasetName AS `tableName$`, i.IndexName AS `indexName$`, k[0] AS `columnName$`, i.IsPrimary AS `primaryKey$`, false AS `unique$`
FROM Metadata.`Index` i, i.SearchKey k
WHERE i.DataverseName = ?
ORDER BY i.DatasetName, i.IndexName
::: ForeignKeys
SELECT NULL AS `fkTableCatalog$`, fk.DataverseName AS `fkTableSchema$`, NULL AS `pkTableCatalog$`, fk.RefDataverseName AS `pkTableSchema$`,
       fk.DatasetName AS `fkTableName$`, fk.RefDatasetName AS `pkTableName$`, fk.FieldName AS `fkColumnName$`, fk.RefFieldName AS `pkColumnName$`,
       fk.ConstraintName AS `fkName$`, 0 AS `deleteRule$`, 0 AS `updateRule$`
FROM Metadata.`ForeignKey` fk
WHERE fk.DataverseName = ?
