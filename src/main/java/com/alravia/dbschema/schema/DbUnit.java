package com.alravia.dbschema.schema;

/**
 * A unit that exists in a database of its own kind: its name is quoted, named and dropped by the rules of
 * the DBMS of its dbId.
 */
public interface DbUnit {
    String getDbId();

    String getName();
}
